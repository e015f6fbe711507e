/*
 * Binds a MediaItem to a card's image and title views, which the constructor finds once by id.
 * Setting the item through setItem, or through setVariable with id 1, applies it at once via
 * executePendingBindings.
 */
package com.belravel.nba.mobileapp.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belravel.common.android.model.MediaItem;
import com.squareup.picasso.Picasso;
import com.belravel.nba.mobileapp.R;

/**
 * Binding of layout media_carousel_card (variable "item", a MediaItem): the item's image and its
 * title.
 */
public class MediaCarouselCardBinding extends ViewDataBinding {

	public final ImageView image;
	public final TextView title;
	private MediaItem item;

	public MediaCarouselCardBinding(DataBindingComponent bindingComponent, View root) {
		super(bindingComponent, root, 0);
		image = (ImageView) root.findViewById(R.id.media_carousel_card_image);
		title = (TextView) root.findViewById(R.id.media_carousel_card_title);
	}

	public static MediaCarouselCardBinding bind(View view) {
		return DataBindingUtil.bind(view);
	}

	public void setItem(MediaItem item) {
		this.item = item;
		executePendingBindings();
	}

	public MediaItem getItem() {
		return item;
	}

	@Override
	public boolean setVariable(int variableId, Object value) {
		// Any other variable id is refused with false, and the item is left unchanged.
		if (variableId != 1) return false;
		setItem((MediaItem) value);
		return true;
	}

	@Override
	public void executePendingBindings() {
		// A null item clears the title text.
		title.setText(item == null ? null : item.title);
		String url = item == null ? null : item.getImageUrl();
		// Picasso is asked to load only for a non-empty URL; with a null item or an empty URL the
		// image view is left as it was.
		if (url != null && url.length() > 0) Picasso.with(image.getContext()).load(url).into(image);
	}
}
