/*
 * Maps layout resource ids and root-view tags to the generated binding classes for four layouts,
 * and maps numeric binding-variable ids back to their names. getDataBinder checks the view's tag
 * against the expected string before it builds a binding. getLayoutId does the reverse lookup,
 * from a tag string to a layout id. Neither lookup keeps state; the only shared data is the static
 * key table in InnerBrLookup.
 */
package android.databinding;

import android.view.View;

import com.belravel.nba.mobileapp.databinding.BasicPlayerHeaderViewBinding;
import com.belravel.nba.mobileapp.databinding.BasicPlayerViewBinding;
import com.belravel.nba.mobileapp.databinding.MediaCarouselCardBinding;
import com.belravel.nba.mobileapp.databinding.PushMediaActivityBinding;

class DataBinderMapperImpl extends DataBinderMapper {
  public DataBinderMapperImpl() {
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    // Each case requires the root view to carry the exact tag for its layout. A null tag throws
    // RuntimeException and any other tag throws IllegalArgumentException. An id outside the four
    // cases falls through to return null.
    switch(layoutId) {
      case com.belravel.nba.mobileapp.R.layout.basic_player_header_view:
        {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if("layout/basic_player_header_view_0".equals(tag)) {
            return new BasicPlayerHeaderViewBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for basic_player_header_view is invalid. Received: " + tag);
        }
      case com.belravel.nba.mobileapp.R.layout.basic_player_view:
        {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if("layout/basic_player_view_0".equals(tag)) {
            return new BasicPlayerViewBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for basic_player_view is invalid. Received: " + tag);
        }
      case com.belravel.nba.mobileapp.R.layout.media_carousel_card:
        {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if("layout/media_carousel_card_0".equals(tag)) {
            return new MediaCarouselCardBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for media_carousel_card is invalid. Received: " + tag);
        }
      case com.belravel.nba.mobileapp.R.layout.push_media_activity:
        {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if("layout/push_media_activity_0".equals(tag)) {
            return new PushMediaActivityBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for push_media_activity is invalid. Received: " + tag);
        }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
      int layoutId) {
    // Always returns null, so this mapper produces no binding for layouts inflated with several
    // root views.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag and an unrecognised tag both yield 0, which callers must read as no matching
    // layout.
    if (tag == null) {
      return 0;
    }
    final int code = tag.hashCode();
    // The switch narrows by hash code first and then confirms with equals. A different string that
    // happens to share a case's hash breaks out and still returns 0.
    switch(code) {
      case 114479008: {
        if(tag.equals("layout/basic_player_header_view_0")) {
            return com.belravel.nba.mobileapp.R.layout.basic_player_header_view;
        }
        break;
      }
      case 299147134: {
        if(tag.equals("layout/basic_player_view_0")) {
            return com.belravel.nba.mobileapp.R.layout.basic_player_view;
        }
        break;
      }
      case 1188754176: {
        if(tag.equals("layout/media_carousel_card_0")) {
            return com.belravel.nba.mobileapp.R.layout.media_carousel_card;
        }
        break;
      }
      case -1101204581: {
        if(tag.equals("layout/push_media_activity_0")) {
            return com.belravel.nba.mobileapp.R.layout.push_media_activity;
        }
        break;
      }
    }
    return 0;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Bounds-checked lookup into the key table: for example, 2 returns "player", while -1 or 3
    // returns null.
    if (localId >= 0 && localId < InnerBrLookup.sKeys.length) {
        return InnerBrLookup.sKeys[localId];
    }
    return null;
  }

  private static class InnerBrLookup {
    static String[] sKeys = new String[]{
      "_all"
      ,"item"
      ,"player"};
  }
}
