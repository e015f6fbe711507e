// Stand-in for the kankan wheel widget's text adapter with a highlighted current item.
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import kankan.wheel.widget.WheelView;

public abstract class AbstractWheelHighlightTextAdapter {
    protected final Context context;
    private WheelView wheel;
    private int itemResource;
    private int itemTextResource;
    private int textColor = 0xFF585858;
    private int highlightTextColor = 0xFF101010;
    private int textSize = 17;
    private int highlightTextSize = 23;

    protected AbstractWheelHighlightTextAdapter(Context context) {
        this.context = context;
    }

    protected AbstractWheelHighlightTextAdapter(Context context, WheelView wheel) {
        this.context = context;
        this.wheel = wheel;
    }

    public abstract int getItemsCount();

    protected abstract CharSequence getItemText(int index);

    public void attach(WheelView wheel) {
        this.wheel = wheel;
    }

    public void setItemResource(int layoutId) {
        itemResource = layoutId;
    }

    public void setItemTextResource(int id) {
        itemTextResource = id;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setHighlightTextColor(int color) {
        highlightTextColor = color;
    }

    public void setTextSize(int size) {
        textSize = size;
    }

    public void setHighLightTextSize(int size) {
        highlightTextSize = size;
    }

    public android.view.View getItem(int index, boolean current, ViewGroup parent) {
        android.view.View item = null;
        TextView tv = null;
        if (itemResource != 0) {
            item = android.view.LayoutInflater.from(context).inflate(itemResource, parent, false);
            android.view.View text = itemTextResource != 0 ? item.findViewById(itemTextResource) : null;
            tv = text instanceof TextView ? (TextView) text : item instanceof TextView ? (TextView) item : null;
        }
        if (tv == null) {
            item = tv = new TextView(context);
            if (itemTextResource != 0) {
                tv.setId(itemTextResource);
            }
        }
        tv.setText(getItemText(index));
        tv.setTextColor(current ? highlightTextColor : textColor);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, current ? highlightTextSize : textSize);
        return item;
    }

    public void notifyDataChangedEvent() {
        if (wheel != null) {
            wheel.onDataChanged(false);
        }
    }

    public void notifyDataInvalidatedEvent() {
        if (wheel != null) {
            wheel.onDataChanged(true);
        }
    }
}
