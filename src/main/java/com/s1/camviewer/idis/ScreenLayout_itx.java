/*
 * Places live camera views in a black RelativeLayout as one enlarged view or a 2x2 grid, sizing
 * each ScreenView directly through setSize. init reads the display size into MainApp. It builds
 * views only for a landscape one-camera screen or when the four-screen flag is set; otherwise both
 * lists stay empty. changeToOneScreen and changeToFourScreen then resize, show or hide the views
 * init created, sharing wi/hi and MainApp's mode flag. getScreenView hands out views by slot
 * index.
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

import com.s1.camviewer.MainApp;
import com.s1.camviewer.R;
import com.s1.camviewer.view.ScreenView;

import java.util.ArrayList;

public class ScreenLayout_itx extends RelativeLayout {
  private static final String TAG = "ScreenLayout";
  private static final boolean DEBUG_LOG = false;
  Context mContext;

  /**
   * Number of grid slots built; the quadrant margins cover only slots 0 to 3, so any further slot
   * would sit at the origin.
   */
  int channel_cnt = 4;
  private int mImageWidth = 0;
  private int mImageHeight = 0;
  /**
   * Current slot size, used for the layout params and also passed to each ScreenView through
   * setSize.
   */
  int wi = 0, hi = 0;
  /**
   * In the grid this list and array_ImageView each get one entry per slot, so index i means slot i
   * in both; the unused entry is a placeholder that is never added to the layout.
   */
  private ArrayList<ScreenView> array_ScreenView;
  private ArrayList<ImageView> array_ImageView;
  /**
   * Page n covers camera ids (n-1)*4 through n*4-1.
   */
  int current_page_num;
  double land_width = 0, land_height = 0;
  double port_width = 0, port_height = 0;
  boolean stop_drawing = false;
  int current_cam_id = 0;


  public ScreenLayout_itx(Context context) {
    super(context);
    mContext = context;
    setKeepScreenOn(true);
  }

  public ScreenLayout_itx(Context context, AttributeSet attrs) {
    super(context, attrs);
    mContext = context;

    this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
    this.setBackgroundColor(Color.BLACK);
  }

  /**
   * Must run before the change methods and getScreenView. A portrait one-camera screen, or a
   * multi-camera screen without the four-screen flag, leaves both lists empty, and get on an empty
   * list throws IndexOutOfBoundsException.
   */
  public void init(int page_num, boolean checkPTZ) {
    current_page_num = page_num;

    array_ScreenView = new ArrayList<ScreenView>();
    array_ImageView = new ArrayList<ImageView>();

    Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    MainApp.full_width = display.getWidth();
    MainApp.full_height = display.getHeight();


    stopDrawing(false);

    if (MainApp.is_one_cam) { //IDIS1CAM

      if (MainApp.full_height < MainApp.full_width) {
        initOneScreenViewLand(checkPTZ);
      }

    } else {
      if (MainApp.is_idis_four_screen) {
        four_screen_view();
      }
    }


  }

  /**
   * Without PTZ, slot 0 fills the screen; with PTZ, 1920x1080 gives (int)(1920*0.715)=1372 by
   * (int)(1080*0.917)=990. The size is passed both to setSize and to the layout params.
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
    temp_screenview.setSize(wi, hi);
    RelativeLayout.LayoutParams screenView_param = new RelativeLayout.LayoutParams(wi, hi);
    temp_screenview.setLayoutParams(screenView_param);
    array_ScreenView.add(temp_screenview);
    this.addView(array_ScreenView.get(0));

  }

  /**
   * Each slot is half the display, and the margins place it in its quadrant, so on 1920x1080 slot
   * 3 starts at (960,540).
   */
  private void four_screen_view() {
    wi = (MainApp.full_width / 2);
    hi = (MainApp.full_height / 2);

    for (int i = 0; i < channel_cnt; i++) {
      if (checkCamAvailable((current_page_num - 1) * 4 + i)) {
        ScreenView temp_screenview = new ScreenView(mContext, (current_page_num - 1) * 4 + i);
        temp_screenview.setId(i + 2000);

        temp_screenview.setVisibility(View.VISIBLE);
        temp_screenview.setSize(wi, hi);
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
        this.addView(array_ScreenView.get(i));

      } else {
        // An unavailable camera shows a logo ImageView with id 3000+i, while a placeholder
        // ScreenView keeps the indices aligned.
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
   * Ids at or above MainApp.cam_array_size count as unavailable without asking Main_Structure.
   */
  private boolean checkCamAvailable(int cam_id) {
    boolean return_bool = false;

    if (cam_id < MainApp.cam_array_size) {
      return_bool = Main_Structure.checkCamAvaliable(MainApp.cnt_selected, cam_id);
    }

    return return_bool;
  }

  public void stopDrawing(boolean stop) {
    stop_drawing = stop;
  }

  /**
   * wi and hi always update, but the four-screen flag is cleared, the slot enlarged and the others
   * hidden only when the chosen slot's camera is available.
   */
  public void changeToOneScreen(int position, boolean ptz_enable) {
    if (ptz_enable) {
      wi = (int) (MainApp.full_width * 0.715);
      hi = (int) (MainApp.full_height * 0.917);
    } else {
      wi = MainApp.full_width;
      hi = MainApp.full_height;
    }
    if (checkCamAvailable((current_page_num - 1) * 4 + position)) {
      MainApp.is_idis_four_screen = false;
      stopDrawing(false);

      int imagesize = 0;
      for (int i = 0; i < 4; i++) {

        if (i == position) {
          RelativeLayout.LayoutParams screenView_param = new RelativeLayout.LayoutParams(wi, hi);

          screenView_param.setMargins(0, 0, 0, 0);

          if (checkCamAvailable((current_page_num - 1) * 4 + i)) {
            array_ScreenView.get(i).setSize(wi, hi);
            array_ScreenView.get(i).setLayoutParams(screenView_param);
          } else {
            array_ImageView.get(imagesize).setLayoutParams(screenView_param);

            imagesize++;
          }
        } else {
          if (checkCamAvailable((current_page_num - 1) * 4 + i)) {
            (array_ScreenView.get(i)).setVisibility(View.INVISIBLE);
          } else {
            (array_ImageView.get(i)).setVisibility(View.INVISIBLE);
            imagesize++;
          }

        }

      }
    }

  }

  /**
   * Shows every slot again at half size with quadrant margins. setSize also reaches the
   * placeholder ScreenViews of unavailable slots, which are not in the layout.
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
      } else {
        (array_ImageView.get(i)).setVisibility(View.VISIBLE);
      }
      (array_ScreenView.get(i)).setSize(wi, hi);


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
   * Returns null before init; an index outside the list throws IndexOutOfBoundsException, and a
   * slot without a camera returns its placeholder.
   */
  public ScreenView getScreenView(int index) {
    return (array_ScreenView != null) ? array_ScreenView.get(index) : null;
  }
}
