/*
 * Represents one priced entry, filled by Jackson from its JSON keys and copied or handed between
 * components as a Parcelable. The type string drives isFood, isDrink, isMerch and isPreBuilt.
 * getCostIncludingSelectedAdditionalItems combines cost with the AdditionalItem entries that
 * report isSelected, under the rule set by add_price_override. writeToParcel and the Parcel
 * constructor share one positional field order, and copy reuses that pair to duplicate an item.
 * Equality rests on id, name and type, with hashCode on id alone.
 */
package com.valtetro.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;

public class Item implements Comparable<Item>, Parcelable
{
	public static final String ITEM = "item";
	public static final String CLICKED_ITEM = "clicked_item";
	public static final String MIXER_ITEM = "mixer_item";
	public static final String	SINGLE_ITEM = "single_item";
	public static final String	SELECTED_ITEM = "selected_item";

	/**
	 * Matched against type ignoring case, so "food" or "Food" from JSON also counts as FOOD_ITEM.
	 */
	public static final String FOOD_ITEM = "FOOD";
	public static final String DRINK_ITEM = "DRINK";
	public static final String MERCH_ITEM = "MERCH";


	@JsonProperty("id")
	private long id;

	@JsonProperty("vendor_id")
	private long vendor_id;

	@JsonProperty("category_group_id")
	private String category_group_id;

	@JsonProperty("category_name")
	private String category_name;

	@JsonProperty("name")
	private String name;

	@JsonProperty("image")
	private String image;

	@JsonProperty("mixer_icon_url")
	private String mixer_icon_url;

	@JsonProperty("description")
	private String description;

	/**
	 * Read as a flag: canShowDetails checks it against 1.
	 */
	@JsonProperty("show_desc")
	private int show_desc;

	@JsonProperty("cost")
	private double cost;

	@JsonProperty("type")
	private String type;

	@JsonProperty("is_alcohol")
	private int is_alcohol;

	@JsonProperty("status")
	private int status;

	@JsonProperty("_sold_out")
	private int _sold_out;

	@JsonProperty("show_in_browse")
	private boolean show_in_browse;

	@JsonProperty("is_clickable")
	private int is_clickable;

	@JsonProperty("require_additional")
	private int require_additional;

	/**
	 * Any nonzero value makes getCostIncludingSelectedAdditionalItems replace the base cost with
	 * the selected modifiers; ItemCart.getCartItemCost reacts only to the value 1.
	 */
	@JsonProperty("add_price_override")
	private int add_price_override;

	/**
	 * The pricing helpers read this list, and each entry's isSelected flag decides whether its
	 * cost counts.
	 */
	@JsonProperty("additional_items")
	private ArrayList<AdditionalItem> additional_items;

	@JsonProperty("images")
	private ArrayList<ItemImageDescriptor> images;

	/**
	 * Defaults to -1 and is never written to a Parcel, so an Item rebuilt by CREATOR holds -1
	 * here.
	 */
	@JsonProperty("group_id")
	private Integer group_id = -1;

	@JsonProperty("inCart")
	public	int		inCart;

	/**
	 * Not mapped to JSON but carried through the Parcel; outside the Parcel constructor it is set
	 * only by setAdditionalItemCount.
	 */
	private	int		additionalItemCount;

	@JsonProperty("category_groups_level_1")
	private ArrayList<CategoryGroupLevel> category_groups_level_1;

	@JsonProperty("image_url")
	public String image_url;

	@JsonProperty("restrict_single_modifier")
	private int restrict_single_modifier;

	@JsonProperty("original_bundle_cost")
	private double original_bundle_cost;

	/**
	 * Mapped from the JSON item_group object and, unlike group_id, carried through the Parcel.
	 */
	@JsonProperty("item_group")
	private FoodType foodType;

	@JsonProperty("itemAvailability")
	private ItemAvailability itemAvailability;

	@JsonProperty("active_start")
	private Calendar availableBegin;

	@JsonProperty("active_end")
	private Calendar availableEnd;

	public Item()
	{

	}

	public Item(long id, long vendor_id, String category_group_id, String category_name, String name, String image, String mixer_icon_url, String description, int show_desc, double cost, String type, int is_alcohol, int status, int _sold_out, boolean show_in_browse, int is_clickable, int require_additional, int add_price_override, ArrayList<AdditionalItem> additional_items, ArrayList<ItemImageDescriptor> images, Integer group_id, int inCart, ArrayList<CategoryGroupLevel> category_groups_level_1)
	{
		this.id = id;
		this.vendor_id = vendor_id;
		this.category_group_id = category_group_id;
		this.category_name = category_name;
		this.name = name;
		this.image = image;
		this.mixer_icon_url = mixer_icon_url;
		this.description = description;
		this.show_desc = show_desc;
		this.cost = cost;
		this.type = type;
		this.is_alcohol = is_alcohol;
		this.status = status;
		this._sold_out = _sold_out;
		this.show_in_browse = show_in_browse;
		this.is_clickable = is_clickable;
		this.require_additional = require_additional;
		this.add_price_override = add_price_override;
		this.additional_items = additional_items;
		this.images = images;
		this.group_id = group_id;
		this.inCart = inCart;
		this.category_groups_level_1 = category_groups_level_1;
	}

	/**
	 * A copy made through the parcel, with the group set again; itemAvailability and the active
	 * window stay null, as the parcel leaves them out.
	 */
	public Item copy()
	{
		// Obtains a pooled Parcel, which must be recycled once the copy has been read.
		Parcel parcel = Parcel.obtain();
		writeToParcel(parcel, 0);
		// Rewinds to the start, since writing leaves the position at the end and reading from
		// there would give nothing valid.
		parcel.setDataPosition(0);
		// Runs the Parcel constructor, so nested lists and foodType are rebuilt as new objects
		// rather than shared.
		Item item = CREATOR.createFromParcel(parcel);
		parcel.recycle();
		item.group_id = group_id;
		return item;
	}

	/**
	 * Reads fields in writeToParcel's order; group_id is not read, so it keeps its -1 initializer.
	 */
	protected Item(Parcel in)
	{
		id = in.readLong();
		vendor_id = in.readLong();
		category_group_id = in.readString();
		category_name = in.readString();
		name = in.readString();
		image = in.readString();
		mixer_icon_url = in.readString();
		description = in.readString();
		show_desc = in.readInt();
		cost = in.readDouble();
		type = in.readString();
		is_alcohol = in.readInt();
		status = in.readInt();
		_sold_out = in.readInt();
		// The boolean travels as a single byte, 1 for true and 0 for false.
		show_in_browse = in.readByte() != 0;
		is_clickable = in.readInt();
		require_additional = in.readInt();
		add_price_override = in.readInt();
		// createTypedArrayList returns null when writeTypedList wrote a null list, so null lists
		// survive the round trip.
		additional_items = in.createTypedArrayList(AdditionalItem.CREATOR);
		images = in.createTypedArrayList(ItemImageDescriptor.CREATOR);
		inCart = in.readInt();
		additionalItemCount = in.readInt();
		image_url = in.readString();
		restrict_single_modifier = in.readInt();
		original_bundle_cost = in.readDouble();
		category_groups_level_1 = in.createTypedArrayList(CategoryGroupLevel.CREATOR);
		// Uses this class's loader to find FoodType.CREATOR; a null foodType written by
		// writeParcelable reads back as null.
		foodType = in.readParcelable(getClass().getClassLoader());
	}


	public static final Creator<Item> CREATOR = new Creator<Item>()
	{
		@Override
		public Item createFromParcel(Parcel in)
		{
			return new Item(in);
		}

		@Override
		public Item[] newArray(int size)
		{
			return new Item[size];
		}
	};

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeLong(id);
		dest.writeLong(vendor_id);
		dest.writeString(category_group_id);
		dest.writeString(category_name);
		dest.writeString(name);
		dest.writeString(image);
		dest.writeString(mixer_icon_url);
		dest.writeString(description);
		dest.writeInt(show_desc);
		dest.writeDouble(cost);
		dest.writeString(type);
		dest.writeInt(is_alcohol);
		dest.writeInt(status);
		dest.writeInt(_sold_out);
		dest.writeByte((byte) (show_in_browse ? 1 : 0));
		dest.writeInt(is_clickable);
		dest.writeInt(require_additional);
		dest.writeInt(add_price_override);
		// Typed lists write only the element fields and no class names, so the reader must use the
		// matching CREATOR, as the Parcel constructor does.
		dest.writeTypedList(additional_items);
		dest.writeTypedList(images);
		dest.writeInt(inCart);
		dest.writeInt(additionalItemCount);
		dest.writeString(image_url);
		dest.writeInt(restrict_single_modifier);
		dest.writeDouble(original_bundle_cost);
		dest.writeTypedList(category_groups_level_1);
		// Writes the class name plus FoodType's own fields, which is what readParcelable expects
		// on the other side.
		dest.writeParcelable(foodType, flags);
	}
	public long getId()
	{
		return id;
	}

	public void setId(long id)
	{
		this.id = id;
	}

	public long getVendor_id()
	{
		return vendor_id;
	}

	public void setVendor_id(long vendor_id)
	{
		this.vendor_id = vendor_id;
	}

	public String getCategory_group_id()
	{
		return category_group_id;
	}

	public void setCategory_group_id(String category_group_id)
	{
		this.category_group_id = category_group_id;
	}

	public String getCategory_name()
	{
		return category_name;
	}

	public void setCategory_name(String category_name)
	{
		this.category_name = category_name;
	}

	public double getOriginalBundleCost()
	{
		return original_bundle_cost;
	}

	public void setOriginalBundleCost(double original_bundle_cost)
	{
		this.original_bundle_cost = original_bundle_cost;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getImage()
	{
		return image;
	}

	public void setImage(String image)
	{
		this.image = image;
	}

	public String getMixer_icon_url()
	{
		return mixer_icon_url;
	}

	public void setMixer_icon_url(String mixer_icon_url)
	{
		this.mixer_icon_url = mixer_icon_url;
	}

	public void setRestrictSingleModifier(int restrict_single_modifier)
	{
		this.restrict_single_modifier = restrict_single_modifier;
	}

	public int getRestrictSingleModifier()
	{
		return restrict_single_modifier;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public int getShow_desc()
	{
		return show_desc;
	}

	public void setShow_desc(int show_desc)
	{
		this.show_desc = show_desc;
	}

	public double getCost()
	{
		return cost;
	}

	public void setCost(double cost)
	{
		this.cost = cost;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public int getIs_alcohol()
	{
		return is_alcohol;
	}

	public void setIs_alcohol(int is_alcohol)
	{
		this.is_alcohol = is_alcohol;
	}

	public int getStatus()
	{
		return status;
	}

	public void setStatus(int status)
	{
		this.status = status;
	}

	public int get_sold_out()
	{
		return _sold_out;
	}

	public void set_sold_out(int _sold_out)
	{
		this._sold_out = _sold_out;
	}

	public boolean isShow_in_browse()
	{
		return show_in_browse;
	}

	public void setShow_in_browse(boolean show_in_browse)
	{
		this.show_in_browse = show_in_browse;
	}

	public int getIs_clickable()
	{
		return is_clickable;
	}

	public void setIs_clickable(int is_clickable)
	{
		this.is_clickable = is_clickable;
	}

	public int getRequire_additional()
	{
		return require_additional;
	}

	public void setRequire_additional(int require_additional)
	{
		this.require_additional = require_additional;
	}

	public int getAdd_price_override()
	{
		return add_price_override;
	}

	public void setAdd_price_override(int add_price_override)
	{
		this.add_price_override = add_price_override;
	}

	public ArrayList<AdditionalItem> getAdditional_items()
	{
		return additional_items;
	}

	public void setAdditional_items(ArrayList<AdditionalItem> additional_items)
	{
		this.additional_items = additional_items;
	}

	public ArrayList<ItemImageDescriptor> getImages()
	{
		return images;
	}

	public void setImages(ArrayList<ItemImageDescriptor> images)
	{
		this.images = images;
	}

	public Integer getGroup_id()
	{
		return group_id;
	}

	public void setGroup_id(Integer group_id)
	{
		this.group_id = group_id;
	}

	public int getInCart()
	{
		return inCart;
	}

	public void setInCart(int inCart)
	{
		this.inCart = inCart;
	}

	public boolean canShowDetails()
	{
		// The modifier list is consulted only when is_clickable is 1, because && short-circuits;
		// details then show if any modifier exists or show_desc is 1. Example: clickable, empty
		// list and show_desc 0 give false.
		return getIs_clickable() == 1 && (getAdditional_items().size() > 0 || getShow_desc() == 1);
	}

	public String getImage_url()
	{
		return image_url;
	}

	public void setImage_url(String image_url)
	{
		this.image_url = image_url;
	}

	public boolean hasAddItems()
	{
		// Null and empty both mean there are no modifiers.
		if (additional_items == null)
		{
			return false;
		}
		else
		{
			return additional_items.size() > 0;
		}
	}

	public boolean isFood()
	{
		// type must be non-null; the comparison ignores case.
		return type.equalsIgnoreCase(FOOD_ITEM);
	}

	public boolean isDrink()
	{
		return type.equalsIgnoreCase(DRINK_ITEM);
	}

	public boolean isMerch()
	{
		return type.equalsIgnoreCase(MERCH_ITEM);
	}

	public boolean isPreBuilt()
	{
		// Matches the literal type MIXER_BUILT, ignoring case.
		return type.equalsIgnoreCase("MIXER_BUILT");
	}

	public ArrayList<CategoryGroupLevel> getCategory_groups_level_1()
	{
		return category_groups_level_1;
	}

	public void setCategory_groups_level_1(ArrayList<CategoryGroupLevel> category_groups_level_1)
	{
		this.category_groups_level_1 = category_groups_level_1;
	}

	public int compareTo(Item o)
	{
		if (o == null)
		{
			return 1;
		}
		else
		{
			// The reversed operands sort by name in descending order: for this "Ale" and o "Beer",
			// "Beer".compareTo("Ale") is positive, so "Ale" comes after "Beer". Both names must be
			// non-null.
			return o.name.compareTo(this.name);
		}
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		Item item = (Item) o;

		// Items are equal only when id, name and type all match; a null name or type matches only
		// another null.
		if (id != item.id) return false;
		if (name != null ? !name.equals(item.name) : item.name != null) return false;
		return type != null ? type.equals(item.type) : item.type == null;

	}

	@Override
	public int hashCode()
	{
		// Folds the 64-bit id into 32 bits by XOR of its two halves; using id alone is consistent
		// with equals because equal items share an id.
		int result = (int) (id ^ (id >>> 32));
		return result;
	}

	public void setAdditionalItemCount(int count)
	{
		additionalItemCount = count;
	}

	public BigDecimal getCostIncludingSelectedAdditionalItems()
	{
		// new BigDecimal(double) keeps the exact binary value of cost, e.g. 0.1 becomes
		// 0.1000000000000000055511151231257827..., so callers that compare or display the result
		// may need to round it.
		BigDecimal	result = new BigDecimal(getCost());

		// A zero override gives base cost plus every selected modifier. Example: cost 4.00 with
		// selected modifiers 1.50 and 0.75 gives 6.25, and unselected ones add nothing. Both
		// branches iterate additional_items, so it must be non-null.
		if (add_price_override == 0)
		{
			// add the cost of any selected modifiers
			for (AdditionalItem modifier : getAdditional_items())
			{
				if (modifier.isSelected())
				{
					result = result.add(modifier.getCostBigDecimal());
				}
			}
		}
		else
		{
			// if any additional items are selected, overwrite the base price with 0
			boolean foundSelectedMods = false;
			// A nonzero override starts the sum at zero, so only selected modifiers count.
			// Example: cost 4.00 with one selected 1.50 gives 1.50.
			result = new BigDecimal(0.0);
			for (AdditionalItem modifier : getAdditional_items())
			{
				if (modifier.isSelected())
				{
					foundSelectedMods = true;
					result = result.add(modifier.getCostBigDecimal());
				}
			}
			// With nothing selected, the result falls back to the plain cost, e.g. 4.00.
			if (!foundSelectedMods)
			{
				result = new BigDecimal(getCost());
			}
		}

		return result;
	}

	public FoodType getFoodType() {
		return foodType;
	}

	public void setFoodType(FoodType foodType) {
		this.foodType = foodType;
	}

	public ItemAvailability getItemAvailability() {
		return itemAvailability;
	}

	public void setItemAvailability(ItemAvailability itemAvailability) {
		this.itemAvailability = itemAvailability;
	}

	public Calendar getAvailableBegin() {	return availableBegin;	}
	public void setAvailableBegin(Calendar availableBegin) {	this.availableBegin = availableBegin;	}

	public Calendar getAvailableEnd() {	return availableEnd;	}
	public void setAvailableEnd(Calendar availableEnd) {	this.availableEnd = availableEnd;	}
}
