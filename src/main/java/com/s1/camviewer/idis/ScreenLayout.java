/*
 * Arranges live camera views inside a black RelativeLayout, either as one enlarged view or as a
 * 2x2 grid of the four cameras on the current page. init reads the display size into MainApp and
 * builds the views. It must run before drawImage or the change methods, because they index the
 * lists it fills. drawImage routes each frame to the slot for its camera id, and through
 * setImageSize and updateScreen it resizes the views when the slot size changes. changeToOneScreen
 * and changeToFourScreen rearrange the existing views in place, sharing the wi/hi slot size and
 * the MainApp mode flags.
 */
package com.s1.camviewer.idis;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import co.kr.s1.viewerserver.lib.Main_Structure;

import com.zennenor.android.mobile.util.MetricUtil;
import com.s1.camviewer.MainApp;
import com.s1.camviewer.R;
import com.s1.camviewer.constant.Const_ConnItemListView;
import com.s1.camviewer.view.ScreenView;

import java.util.ArrayList;

public class ScreenLayout extends RelativeLayout {
  private static final String TAG = "ScreenLayout";
  private static final boolean DEBUG_LOG = false;
  Context mContext;

  private int mImageWidth = 0;
  private int mImageHeight = 0;
  /**
   * Current slot size in pixels; each layout method sets it, and drawImage, updateScreen and the
   * margin maths read it.
   */
  int wi = 0, hi = 0;
  /**
   * In multi-camera layouts this list and array_ImageView each get one entry per slot, so index i
   * means slot i in both; the entry a slot does not show is a placeholder that is never added to
   * the layout.
   */
  private ArrayList<ScreenView> array_ScreenView;
  private ArrayList<ImageView> array_ImageView;
  /**
   * Page n covers camera ids (n-1)*4 through n*4-1, so page 2 holds cameras 4 to 7.
   */
  int current_page_num;
  double land_width = 0, land_height = 0;
  double port_width = 0, port_height = 0;
  boolean stop_drawing = false;
  int current_cam_id = 0;


  /**
   * Used when built from code; keeps the screen on while this layout is showing.
   */
  public ScreenLayout(Context context) {
    super(context);
    mContext = context;
    setKeepScreenOn(true);
  }

  /**
   * Used when inflated from XML; fills its parent on a black background.
   */
  public ScreenLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    mContext = context;

    this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
    this.setBackgroundColor(Color.BLACK);
  }

  /**
   * Must run before every other method, since it creates the lists they index; each call replaces
   * the lists and adds new views without removing any already in the layout.
   */
  public void init(int page_num, boolean checkPTZ) {
    current_page_num = page_num;

    array_ScreenView = new ArrayList<ScreenView>();
    array_ImageView = new ArrayList<ImageView>();

    // The display size is kept in MainApp, so every sizing method here works from the same
    // full-screen numbers.
    Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    MainApp.full_width = display.getWidth();
    MainApp.full_height = display.getHeight();


    stopDrawing(false);

    if (MainApp.is_one_cam) { //IDIS1CAM

      if (MainApp.full_height < MainApp.full_width) {
        initOneScreenViewLand(checkPTZ);
      } else {
        initOneScreenViewPort();
      }

    } else {
      if (MainApp.is_idis_four_screen) {
        four_screen_view();
      } else {
        // view type 2: a single channel shown full size
        if (MainApp.view_type == Const_ConnItemListView.VIEW_TYPE_SEARCH) {
          // The search view first builds the whole grid so that all four slots and both lists
          // exist, then enlarges the selected slot and hides the rest.
          MainApp.idis_cam_id = MainApp.cam_selected_num;
          four_screen_view();
          changeToOneScreen(MainApp.cam_selected_num, checkPTZ);
        } else {
          initOneScreenViewPort();
        }
      }
    }


  }

  /**
   * Without PTZ, slot 0 fills the screen; with PTZ it shrinks to 71.5% by 91.7%, so 1920x1080
   * gives (int)(1920*0.715)=1372 by (int)(1080*0.917)=990.
   */
  private void initOneScreenViewLand(boolean checkPTZ) {

    if (checkPTZ) {
      wi = (int) (MainApp.full_width * 0.715);
      hi = (int) (MainApp.full_height * 0.917);
    } else {
      wi = MainApp.full_width;
      hi = MainApp.full_height;
    }

    ScreenView temp_screenview = new ScreenView(mContext, 0);
    temp_screenview.setId(2000);
    RelativeLayout.LayoutParams screenView_param = new RelativeLayout.LayoutParams(wi, hi);
    temp_screenview.setLayoutParams(screenView_param);
    array_ScreenView.add(temp_screenview);
    array_ScreenView.get(0).show_text(false);
    this.addView(array_ScreenView.get(0));

  }

  /**
   * In portrait a camera gets full width and 43.75% of height, so 1080x1920 gives 1080x840; in
   * landscape the PTZ fractions apply. With several cameras, only the slot equal to
   * MainApp.idis_cam_id is shown.
   */
  private void initOneScreenViewPort() {

    if (MainApp.full_height < MainApp.full_width) {
      wi = (int) (MainApp.full_width * 0.715);
      hi = (int) (MainApp.full_height * 0.917);
    } else {
      wi = MainApp.full_width;
      hi = (int) (MainApp.full_height * 0.4375);
    }

    if (MainApp.is_one_cam) {

      ScreenView temp_screenview = new ScreenView(mContext, 0);
      temp_screenview.setId(2000);
      RelativeLayout.LayoutParams screenView_param = new RelativeLayout.LayoutParams(wi, hi);
      temp_screenview.setLayoutParams(screenView_param);
      array_ScreenView.add(temp_screenview);
      array_ScreenView.get(0).show_text(false);
      this.addView(array_ScreenView.get(0));


    } else {

      int screen_view_index = 0;
      for (int i = 0; i < 4; i++) {
        // An available camera gets a ScreenView whose id is 2000 plus the number of views created
        // so far; a missing one gets a logo ImageView with id 3000+i.
        if (checkCamAvailable((current_page_num - 1) * 4 + i)) {

          ScreenView temp_screenview = new ScreenView(mContext, (current_page_num - 1) * 4 + i);
          temp_screenview.setId(screen_view_index + 2000);
          // Only the slot matching idis_cam_id is visible and sized; the others keep default
          // params and stay invisible until a mode change.
          if (i == MainApp.idis_cam_id) {
            temp_screenview.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams screenView_param = new RelativeLayout.LayoutParams(wi, hi);
            temp_screenview.setLayoutParams(screenView_param);
          } else {
            temp_screenview.setVisibility(View.INVISIBLE);
          }
          array_ScreenView.add(temp_screenview);
          // This placeholder keeps array_ImageView aligned with the slot index.
          array_ImageView.add(new ImageView(mContext));
          array_ScreenView.get(i).show_text(false);
          this.addView(array_ScreenView.get(i));

          screen_view_index++;

        } else {

          ImageView temp_ImageView = new ImageView(mContext);
          temp_ImageView.setId(3000 + i);
          temp_ImageView.setBackgroundResource(R.drawable.i_secom_logo);

          if (i == MainApp.idis_cam_id) {
            temp_ImageView.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams screenView_param = new RelativeLayout.LayoutParams(wi, hi);
            temp_ImageView.setLayoutParams(screenView_param);
          } else {
            temp_ImageView.setVisibility(View.INVISIBLE);
          }

          array_ImageView.add(temp_ImageView);
          array_ScreenView.add(new ScreenView(mContext, 0));
          this.addView(temp_ImageView);
        }
      }

    }


  }

  /**
   * Each slot is half the display and is placed by its margins: on 1920x1080, slot 1 starts at
   * (960,0), slot 2 at (0,540) and slot 3 at (960,540).
   */
  private void four_screen_view() {
    wi = (MainApp.full_width / 2);
    hi = (MainApp.full_height / 2);

    int screenView_index = 0;

    for (int i = 0; i < 4; i++) {
      if (checkCamAvailable((current_page_num - 1) * 4 + i)) {
        ScreenView temp_screenview = new ScreenView(mContext, (current_page_num - 1) * 4 + i);
        // Ids here use the slot index, 2000+i, rather than a running count.
        temp_screenview.setId(i + 2000);

        temp_screenview.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams screenView_param = new RelativeLayout.LayoutParams(wi, hi);

        switch (i) {
          case 0:
            screenView_param.setMargins(0, 0, 0, 0);
            break;
          case 1:
            screenView_param.setMargins(wi, 0, 0, 0);
            break;
          case 2:
            screenView_param.setMargins(0, hi, 0, 0);
            break;
          case 3:
            screenView_param.setMargins(wi, hi, 0, 0);
            break;
          default:
            break;
        }

        temp_screenview.setLayoutParams(screenView_param);
        array_ScreenView.add(temp_screenview);
        array_ImageView.add(new ImageView(mContext));
        // Grid views show their text overlay, while the single-view layouts hide it.
        array_ScreenView.get(i).show_text(true);

        this.addView(array_ScreenView.get(i));

        screenView_index++;

      } else {
        ImageView temp_ImageView = new ImageView(mContext);
        temp_ImageView.setId(3000 + i);
        temp_ImageView.setVisibility(View.VISIBLE);
        temp_ImageView.setBackgroundResource(R.drawable.i_secom_logo);

        RelativeLayout.LayoutParams screenView_param = new RelativeLayout.LayoutParams(wi, hi);

        switch (i) {
          case 0:
            screenView_param.setMargins(0, 0, 0, 0);
            break;
          case 1:
            screenView_param.setMargins(wi, 0, 0, 0);
            break;
          case 2:
            screenView_param.setMargins(0, hi, 0, 0);
            break;
          case 3:
            screenView_param.setMargins(wi, hi, 0, 0);
            break;
          default:
            break;
        }
        temp_ImageView.setLayoutParams(screenView_param);

        array_ImageView.add(temp_ImageView);
        array_ScreenView.add(new ScreenView(mContext, 0));
        this.addView(temp_ImageView);

      }

    }

  }

  /**
   * Ids at or above MainApp.cam_array_size are reported unavailable without asking Main_Structure,
   * so slots past the last camera show the logo.
   */
  private boolean checkCamAvailable(int cam_id) {
    boolean return_bool = false;

    if (cam_id < MainApp.cam_array_size) {
      return_bool = Main_Structure.checkCamAvaliable(MainApp.cnt_selected, cam_id);
    }

    return return_bool;
  }

  /**
   * Passing true pauses drawing.
   */
  public void stopDrawing(boolean stop) {
    stop_drawing = stop;
  }

  public void reset() {
  }


  /**
   * The width and height arguments do not drive sizing; setImageSize receives the current slot
   * size, so views resize only after a layout change.
   */
  public void drawImage(byte[] byteArray, long width, long height, int cam_id) {
    setImageSize(wi, hi);

    // A single-camera device, or the one-camera layout (the search view), always draws into
    // slot 0, whatever cam_id is.
    if ((Main_Structure.getStr_CNTList(MainApp.cnt_selected).getCamSize() == 1) || (MainApp.is_one_cam)) {
      // This path does not check stop_drawing, so pausing affects only multi-camera frames.
      array_ScreenView.get(0).drawImage(byteArray);
    } else {
      // A frame is dropped unless its camera is available, drawing is not paused and its id is on
      // the current page; on page 2, camera 6 lands in slot 6 % 4 = 2.
      if ((checkCamAvailable(cam_id)) && (!stop_drawing) && (cam_id < (current_page_num * 4)) && (cam_id >= (current_page_num - 1) * 4)) {
        array_ScreenView.get((cam_id % 4)).drawImage(byteArray);
      }
    }
  }


  /**
   * Enlarges the slot at position to the PTZ or full-screen size at the origin and hides the other
   * three. If that slot's camera is unavailable, no view changes, though the mode flag and wi/hi
   * are already updated.
   */
  public void changeToOneScreen(int position, boolean ptz_enable) {
    MainApp.is_idis_four_screen = false;
    if (ptz_enable) {
      wi = (int) (MainApp.full_width * 0.715);
      hi = (int) (MainApp.full_height * 0.917);
    } else {
      wi = MainApp.full_width;
      hi = MainApp.full_height;
    }
    // position is a slot index from 0 to 3 on the current page, turned into a camera id the same
    // way as in the grid.
    if (checkCamAvailable((current_page_num - 1) * 4 + position)) {
      stopDrawing(false);
      int screensize = 0;
      int imagesize = 0;
      for (int i = 0; i < 4; i++) {

        if (i == position) {
          RelativeLayout.LayoutParams screenView_param = new RelativeLayout.LayoutParams(wi, hi);
          screenView_param.setMargins(0, 0, 0, 0);

          if (checkCamAvailable((current_page_num - 1) * 4 + i)) {
            array_ScreenView.get(i).setLayoutParams(screenView_param);
            array_ScreenView.get(i).show_text(false);
            screensize++;
          } else {
            array_ImageView.get(imagesize).setLayoutParams(screenView_param);

            imagesize++;
          }
        } else {
          if (checkCamAvailable((current_page_num - 1) * 4 + i)) {
            (array_ScreenView.get(i)).setVisibility(View.INVISIBLE);
            screensize++;
          } else {
            (array_ImageView.get(i)).setVisibility(View.INVISIBLE);
            imagesize++;
          }

        }

      }
    }

  }

  /**
   * Shows every slot's view or logo again and gives each a half-size quadrant with the same
   * margins as four_screen_view.
   */
  public void changeToFourScreen() {
    MainApp.is_idis_four_screen = true;

    wi = (MainApp.full_width) / 2;
    hi = (MainApp.full_height) / 2;
    stopDrawing(false);
    int screensize = 0;
    int imagesize = 0;
    for (int i = 0; i < 4; i++) {

      if (checkCamAvailable((current_page_num - 1) * 4 + i)) {
        (array_ScreenView.get(i)).setVisibility(View.VISIBLE);
        (array_ScreenView.get(i)).show_text(true);
      } else {
        (array_ImageView.get(i)).setVisibility(View.VISIBLE);
      }


      RelativeLayout.LayoutParams screenView_param = new RelativeLayout.LayoutParams(wi, hi);

      switch (i) {
        case 0:
          screenView_param.setMargins(0, 0, 0, 0);
          break;
        case 1:
          screenView_param.setMargins(wi, 0, 0, 0);
          break;
        case 2:
          screenView_param.setMargins(0, hi, 0, 0);
          break;
        case 3:
          screenView_param.setMargins(wi, hi, 0, 0);
          break;
        default:
          break;
      }


      if (checkCamAvailable((current_page_num - 1) * 4 + i)) {
        array_ScreenView.get(i).setLayoutParams(screenView_param);
        screensize++;
      } else {
        array_ImageView.get(i).setLayoutParams(screenView_param);
        imagesize++;
      }
    }
  }

  /**
   * Stores the image size and calls updateScreen only when it changes, so frames of an unchanged
   * size cause no relayout.
   */
  public void setImageSize(long imageWidth, long imageHeight) {

    // images at least twice as wide as high get their height doubled
    int resFactor = 1;
    // For 1920x960, 960*2 = 1920 <= 1920, so mImageHeight becomes 1920 and the aspect ratio used
    // in updateScreen drops to 1.
    if (imageHeight * 2L <= imageWidth)
      resFactor = 2;

    final boolean didWidthChange = mImageWidth != (int) imageWidth;
    final boolean didHeightChange = mImageHeight != (int) imageHeight * resFactor;
    if (didWidthChange) {
      mImageWidth = (int) imageWidth;
    }
    if (didHeightChange) {
      mImageHeight = (int) imageHeight * resFactor;
    }

    if (didWidthChange || didHeightChange) {
      updateScreen();
    }

  }

  /**
   * Portrait slots fill wi by hi. Landscape slots lose the title-bar height and take their width
   * from the stored aspect ratio: hi 540 with a 50 px bar gives 490 high, and a 960x540 ratio
   * gives (int)(490*1.7778) = 871 wide. requestLayout then applies the new sizes.
   */
  private void updateScreen() {

    int display_width = wi;
    int display_height = hi;

    final boolean isPortrait = display_height > display_width;

    if (isPortrait) {

      setScreenViewSize(display_width, display_height);

    } else {

      int visible_image_height = display_height - MetricUtil.getTitleBarHeightPixel();

      final float aspect_ratio_value = (float) mImageWidth / (float) mImageHeight;
      int visible_image_width = (int) (visible_image_height * aspect_ratio_value);

      setScreenViewSize(visible_image_width, visible_image_height);
    }

    requestLayout();

  }

  /**
   * With several cameras, only the available slots on the page are sized; unavailable slots hold
   * placeholders that are never shown.
   */
  private void setScreenViewSize(int viewWidth, int viewHeight) {
    if (MainApp.is_one_cam) {
      array_ScreenView.get(0).setSize(viewWidth, viewHeight);
    } else {
      for (int i = 0; i < 4; i++) {
        if (checkCamAvailable((current_page_num - 1) * 4 + i)) {
          array_ScreenView.get(i).setSize(viewWidth, viewHeight);
        }
      }
    }
  }

}
