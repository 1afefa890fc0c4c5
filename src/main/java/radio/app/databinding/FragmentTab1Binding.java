/*
 * Binds the fragment_tab1 layout to typed fields. Both inflate overloads build the view tree and
 * pass its root to bind, which looks up the four required children by id and keeps them with the
 * root in one holder whose fields never change. The root must be a FrameLayout, because bind casts
 * it for both rootView and fragmentTab1. Each child must match its field's type. If any child is
 * absent, bind throws a NullPointerException naming that id.
 */
package radio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import radio.app.R;
import radio.app.ui.components.AdaptedToScrollViewPager;

/**
 * Holds the views of fragment_tab1. The root is also exposed as fragmentTab1.
 */
public final class FragmentTab1Binding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ViewPager carouselViewPager;

  @NonNull
  public final FrameLayout fragmentTab1;

  @NonNull
  public final FrameLayout headerContainer;

  @NonNull
  public final LinearLayout mainHeaderAndCarouelContainer;

  @NonNull
  public final AdaptedToScrollViewPager radioScreenTabViewer;

  private FragmentTab1Binding(@NonNull FrameLayout rootView, @NonNull ViewPager carouselViewPager,
      @NonNull FrameLayout fragmentTab1, @NonNull FrameLayout headerContainer,
      @NonNull LinearLayout mainHeaderAndCarouelContainer,
      @NonNull AdaptedToScrollViewPager radioScreenTabViewer) {
    this.rootView = rootView;
    this.carouselViewPager = carouselViewPager;
    this.fragmentTab1 = fragmentTab1;
    this.headerContainer = headerContainer;
    this.mainHeaderAndCarouelContainer = mainHeaderAndCarouelContainer;
    this.radioScreenTabViewer = radioScreenTabViewer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTab1Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTab1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here means a non-null parent only supplies the root's layout params, and the
    // check below decides whether the root is added. The one-argument overload passes a null
    // parent, so no params come from one.
    View root = inflater.inflate(R.layout.fragment_tab1, parent, false);
    // A true attachToParent needs a non-null parent, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTab1Binding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this block with id still holding the id it looked for, so
    // the code after the block can name that view.
    missingId: {
      id = R.id.carousel_view_pager;
      ViewPager carouselViewPager = ViewBindings.findChildViewById(rootView, id);
      if (carouselViewPager == null) {
        break missingId;
      }

      FrameLayout fragmentTab1 = (FrameLayout) rootView;

      id = R.id.header_container;
      FrameLayout headerContainer = ViewBindings.findChildViewById(rootView, id);
      if (headerContainer == null) {
        break missingId;
      }

      id = R.id.main_header_and_carouel_container;
      LinearLayout mainHeaderAndCarouelContainer = ViewBindings.findChildViewById(rootView, id);
      if (mainHeaderAndCarouelContainer == null) {
        break missingId;
      }

      id = R.id.radio_screen_tab_viewer;
      AdaptedToScrollViewPager radioScreenTabViewer = ViewBindings.findChildViewById(rootView, id);
      if (radioScreenTabViewer == null) {
        break missingId;
      }

      return new FragmentTab1Binding((FrameLayout) rootView, carouselViewPager, fragmentTab1,
          headerContainer, mainHeaderAndCarouelContainer, radioScreenTabViewer);
    }
    // getResourceName turns the numeric id into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
