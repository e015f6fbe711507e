/*
 * Pairs one Item with a quantity and with the modifiers and mixer items chosen for it, so that a
 * cart line can be priced and compared with other lines. isSameItem decides whether two lines
 * describe the same configuration, and getCartItemCost prices a single unit. The line travels
 * between components as a Parcelable, and readFromParcel must mirror writeToParcel field by field.
 */
package com.valtetro.android.data;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Hashtable;

public class ItemCart implements Parcelable
{
	public static final String ITEM_CART = "item_cart";
	@JsonProperty("quantity")
	private double inCart = 0;
	@JsonProperty("item")
	public Item item;
	@JsonProperty("additional_items")
	public ArrayList<AdditionalItem> selectedAdditionalItem;
	/**
	 * Neither JSON-mapped nor parceled, so it is null on any line rebuilt from a Parcel.
	 */
	public Hashtable<Long, Boolean> selectedMixerIds;
	public ArrayList<Item> selectedMixerItems;
	public Integer group_id = -1;

	/**
	 * Parceled but not JSON-mapped; outside the Parcel it changes only through setTempInCart.
	 */
	private int tempInCart = 0;


	public ItemCart()
	{

	}

	public ItemCart(Parcel in)
	{
		readFromParcel(in);
	}

	public ItemCart(Item item, double inCart, ArrayList<AdditionalItem> selectedAdditionalItem, Hashtable<Long, Boolean> selectedMixerIds, ArrayList<Item> selectedMixerItems)
	{
		this.item = item;
		this.inCart = inCart;
		this.selectedAdditionalItem = selectedAdditionalItem;
		this.selectedMixerIds = selectedMixerIds;
		this.selectedMixerItems = selectedMixerItems;
	}

	public boolean isSameItem(ItemCart other)
	{
		boolean isSame = false;

		// Different item ids give false at once; otherwise both the modifier selection and the
		// mixer selection must match. Both items must be non-null.
		if (item.getId() == other.item.getId())
		{
			boolean isSameAdd = false;
			boolean isSameMixer = false;
			// Null and empty count as the same empty selection on either side.
			if((selectedAdditionalItem == null || selectedAdditionalItem.isEmpty()) && (other.selectedAdditionalItem == null || other.selectedAdditionalItem.isEmpty()))
			{
				isSameAdd = true;
			}
			else
			{
				// Reached when at least one side is non-empty. Either list may still be null here,
				// which counts as different.
				boolean containsAll = selectedAdditionalItem != null && other.selectedAdditionalItem != null && selectedAdditionalItem.containsAll(other.selectedAdditionalItem);

				// containsAll plus equal size treats the lists as matching regardless of order,
				// e.g. [A, B] and [B, A]; element equality comes from AdditionalItem.equals.
				if(containsAll && selectedAdditionalItem.size() == other.selectedAdditionalItem.size())
				{
					isSameAdd = true;
				}
				else
				{
					isSameAdd = false;
				}
			}

			if((selectedMixerItems == null || selectedMixerItems.isEmpty()) && (other.selectedMixerItems == null || other.selectedMixerItems.isEmpty()))
			{
				isSameMixer = true;
			}
			else
			{
				boolean containsAll = selectedMixerItems != null && other.selectedMixerItems != null && selectedMixerItems.containsAll(other.selectedMixerItems);

				// Mixer items compare with Item.equals, that is by id, name and type.
				if(containsAll && selectedMixerItems.size() == other.selectedMixerItems.size())
				{
					isSameMixer = true;
				}
				else
				{
					isSameMixer = false;
				}
			}

			isSame = (isSameAdd && isSameMixer);
		}
		else
		{
			isSame = false;
		}

		return isSame;
	}

	@SuppressLint("DefaultLocale")
	public double getCartItemCost()
	{
		double cost = item.getCost();

		// The override applies only when the value is exactly 1 and at least one modifier is
		// chosen, and then the base cost is dropped. Example: cost 5, modifier 1.5 and mixer 2
		// give 3.5 with the override and 8.5 without it.
		if (item.getAdd_price_override() == 1 && selectedAdditionalItem != null && selectedAdditionalItem.size() > 0)
		{
			cost = 0;
		}

		if (selectedAdditionalItem != null && selectedAdditionalItem.size() > 0)
		{
			for (int i = 0; i < selectedAdditionalItem.size(); i++)
			{
				cost += selectedAdditionalItem.get(i).getCost();
			}
		}

		// Mixer costs are added whatever the override.
		if (selectedMixerItems != null && selectedMixerItems.size() > 0)
		{
			for (int i = 0; i < selectedMixerItems.size(); i++)
			{
				cost += selectedMixerItems.get(i).getCost();
			}
		}

		return cost;
	}

	private void readFromParcel(Parcel in)
	{
		// The order must match writeToParcel; the item comes first, as a full Parcelable with its
		// class name.
		item = in.readParcelable(Item.class.getClassLoader());
		inCart = in.readInt();
		selectedAdditionalItem = new ArrayList<>();
		selectedMixerItems = new ArrayList<>();
		in.readList(selectedAdditionalItem, AdditionalItem.class.getClassLoader());
		in.readList(selectedMixerItems, Item.class.getClassLoader());
		group_id = in.readInt();
		tempInCart = in.readInt();
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeParcelable(item, flags);
		dest.writeInt((int) inCart);
		dest.writeList(selectedAdditionalItem);
		dest.writeList(selectedMixerItems);
		// writeInt unboxes group_id, so it must be non-null when the line is parceled.
		dest.writeInt(group_id);
		dest.writeInt(tempInCart);
	}

	public int getInCart()
	{
		return (int) inCart;
	}

	public int getTempInCart()
	{
		return tempInCart;
	}

	public void setInCart(double inCart)
	{
		this.inCart = inCart;
	}

	public void setTempInCart(int tempInCart)
	{
		this.tempInCart = tempInCart;
	}

	public static final Parcelable.Creator<ItemCart> CREATOR = new Parcelable.Creator<ItemCart>()
	{
		public ItemCart createFromParcel(Parcel in)
		{
			return new ItemCart(in);
		}

		public ItemCart[] newArray(int size)
		{
			return new ItemCart[size];
		}
	};
}
