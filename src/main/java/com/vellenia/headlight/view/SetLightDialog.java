/*
 * Lets the user pair five mode buttons with twelve light positions drawn over a vehicle image, and
 * reports the pairing as a twelve-slot array. Tapping a mode view makes it the current one, and
 * tapping a free position view then binds the two; tapping a bound position, or the bound mode
 * view again, releases the pair. On the enter button each bound mode view writes its mode type
 * into the slot for its position, the array goes to the registered OnEnterClickListener and to
 * SharedPreferencesUtil under "location", and the dialog closes. setOnEnter replays a saved array
 * onto the views, while onDismiss returns every mode view to unbound and drops the current
 * selection. All views are looked up in onCreate, so setOnEnter and setCarKey only work once the
 * dialog has been created.
 */
package com.vellenia.headlight.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.annotation.StyleRes;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.vellenia.headlight.R;
import com.vellenia.headlight.activity.CarSelectedActivity;
import com.vellenia.headlight.utils.SharedPreferencesUtil;

import java.util.Arrays;

/**
 * 设置车灯位置
 */
public class SetLightDialog extends BaseDialog implements DialogInterface.OnDismissListener, DialogInterface.OnShowListener, View.OnClickListener {
    /**
     * Context from the constructor, used for every drawable, dimension and preference lookup in
     * this dialog.
     */
    private Context mContext;
    private int carKey;
    /**
     * Twelve slots, one per position view, filled by the enter handler at index position - 1 with
     * the mode type of the mode view bound there. setLocation can swap in another array, and each
     * dismiss replaces it with fresh zeros.
     */
    private int[] location = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * The mode view last tapped, which the next tap on a free position binds to. It is null until
     * a mode view is tapped and again after every dismiss; while it is null, tapping a free
     * position does nothing.
     */
    public MyTextView currentMyTextView = null;//当前选中的模块类型
    private ImageView carImageView;

    public SetLightDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        this.mContext = context;
    }

    /**
     * Keeps the reference rather than a copy, so the enter handler's fill and writes land in the
     * caller's own array until the next dismiss swaps in a new one. The array needs at least
     * twelve slots, because positions index it up to 11.
     */
    public void setLocation(int[] location) {
        this.location = location;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init, because init finds every view by id inside it.
        setContentView(R.layout.dialog_layout);
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // Sets the dialog width to the display width in pixels minus 100, so on a 1080-pixel-wide
        // display the dialog is 980 pixels wide. Only the width is changed.
        attributes.width = window.getWindowManager().getDefaultDisplay().getWidth() - 100;//宽度为屏幕宽度减100
        window.setAttributes(attributes);
        // init must run before initView, which attaches listeners to the views init has just
        // found.
        init();
        initView();
        // The stored "carType" preference picks the vehicle image, with 1 as the default when
        // nothing is saved. The result is cast to Integer, so the stored value has to be an int.
        setCarImageViewBg((Integer) SharedPreferencesUtil.getData(mContext, "carType", 1));
        setOnDismissListener(this);
        setOnShowListener(this);
    }

    /**
     * Finds every view and gives each mode view its mode type and each position view its position
     * constant. The binding logic reads these tags rather than view ids to link modes and
     * positions.
     */
    private void init() {
        carImageView = findViewById(R.id.car_image_view);
        dialogFrontRightTv = findViewById(R.id.front_right_text);
        dialogFrontCentreTv = findViewById(R.id.front_centre_text);
        dialogFrontLeftTv = findViewById(R.id.front_left_text);
        dialogFrontRightSeatTv = findViewById(R.id.front_right_seat_text);
        dialogFrontLeftSeatTv = findViewById(R.id.front_left_seat_text);
        dialogCentreRightSeatTv = findViewById(R.id.centre_right_seat_text);
        dialogCentreLeftSeatTv = findViewById(R.id.centre_left_seat_text);
        dialogAfterRightSeatTv = findViewById(R.id.after_right_seat_text);
        dialogAfterCentreSeatTv = findViewById(R.id.after_centre_seat_text);
        dialogAfterLeftSeatTv = findViewById(R.id.after_left_seat_text);
        dialogAfterRightTv = findViewById(R.id.after_right_text);
        dialogAfterLeftTv = findViewById(R.id.after_left_text);
        cancelBut = findViewById(R.id.cancel_but);
        enterBut = findViewById(R.id.enter_but);
        tV18a = findViewById(R.id.text_18a);
        tV18b = findViewById(R.id.text_18b);
        tV2a = findViewById(R.id.text_2a);
        tV2b = findViewById(R.id.text_2b);
        tVsp = findViewById(R.id.text_sp);
        tV18a.setModeType(ItemTextView.MODE18A);
        tV18b.setModeType(ItemTextView.MODE18B);
        tV2a.setModeType(ItemTextView.MODE2A);
        tV2b.setModeType(ItemTextView.MODE2B);
        tVsp.setModeType(ItemTextView.MODESP);
        dialogFrontRightTv.setPosition(LightPosition.FRONTRIGHT);
        dialogFrontCentreTv.setPosition(LightPosition.FRONTCENTRE);
        dialogFrontLeftTv.setPosition(LightPosition.FRONTLEFT);
        dialogFrontRightSeatTv.setPosition(LightPosition.FRONTRIGHTSEAT);
        dialogFrontLeftSeatTv.setPosition(LightPosition.FRONTLEFTSEAT);
        dialogCentreRightSeatTv.setPosition(LightPosition.CENTRERIGHTSEAT);
        dialogCentreLeftSeatTv.setPosition(LightPosition.CENTRELEFTSEAT);
        dialogAfterRightSeatTv.setPosition(LightPosition.AFTERRIGHTSEAT);
        dialogAfterCentreSeatTv.setPosition(LightPosition.AFTERCENTRESEAT);
        dialogAfterLeftSeatTv.setPosition(LightPosition.AFTERLEFTSEAT);
        dialogAfterRightTv.setPosition(LightPosition.AFTERRIGHT);
        dialogAfterLeftTv.setPosition(LightPosition.AFTERLEFT);
    }

    /**
     * All twelve position views and all five mode views share one listener, which tells them apart
     * by id. The cancel and enter buttons go to this dialog's own onClick.
     */
    private void initView() {
        dialogFrontRightTv.setOnClickListener(dialogOnClickListener);
        dialogFrontCentreTv.setOnClickListener(dialogOnClickListener);
        dialogFrontLeftTv.setOnClickListener(dialogOnClickListener);
        dialogFrontRightSeatTv.setOnClickListener(dialogOnClickListener);
        dialogFrontLeftSeatTv.setOnClickListener(dialogOnClickListener);
        dialogCentreRightSeatTv.setOnClickListener(dialogOnClickListener);
        dialogCentreLeftSeatTv.setOnClickListener(dialogOnClickListener);
        dialogAfterRightSeatTv.setOnClickListener(dialogOnClickListener);
        dialogAfterCentreSeatTv.setOnClickListener(dialogOnClickListener);
        dialogAfterLeftSeatTv.setOnClickListener(dialogOnClickListener);
        dialogAfterRightTv.setOnClickListener(dialogOnClickListener);
        dialogAfterLeftTv.setOnClickListener(dialogOnClickListener);
        tV18a.setOnClickListener(dialogOnClickListener);
        tV18b.setOnClickListener(dialogOnClickListener);
        tV2a.setOnClickListener(dialogOnClickListener);
        tV2b.setOnClickListener(dialogOnClickListener);
        tVsp.setOnClickListener(dialogOnClickListener);
        cancelBut.setOnClickListener(this);
        enterBut.setOnClickListener(this);
    }

    /**
     * Shared click handler. Position ids go to setSelectPosition; any other id is treated as a
     * mode view tap.
     */
    private View.OnClickListener dialogOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.front_right_text:
                case R.id.front_centre_text:
                case R.id.front_left_text:
                case R.id.front_right_seat_text:
                case R.id.front_left_seat_text:
                case R.id.centre_right_seat_text:
                case R.id.centre_left_seat_text:
                case R.id.after_right_seat_text:
                case R.id.after_centre_seat_text:
                case R.id.after_left_seat_text:
                case R.id.after_right_text:
                case R.id.after_left_text:
                    // The cast holds because only the twelve position ids reach this case, and
                    // init found each of them as an ItemTextView.
                    setSelectPosition((ItemTextView) v);
                    break;
                default:
                    //模式选择
                    modeSelection(v);
                    break;
            }
        }

        // Passes the tapped mode view to unSelect, which updates the highlights and may release
        // its binding, and then makes it the current mode view. An id outside the five mode views
        // matches no case and changes nothing.
        private void modeSelection(View v) {
            switch (v.getId()) {
                case R.id.text_18a:
                    currentMyTextView = tV18a;
                    unSelect(tV18a);
                    currentMyTextView = (MyTextView) v;
                    break;
                case R.id.text_18b:
                    currentMyTextView = tV18b;
                    unSelect(tV18b);
                    currentMyTextView = (MyTextView) v;
                    break;
                case R.id.text_2a:
                    currentMyTextView = tV2a;
                    unSelect(tV2a);
                    currentMyTextView = (MyTextView) v;
                    break;
                case R.id.text_2b:
                    currentMyTextView = tV2b;
                    unSelect(tV2b);
                    currentMyTextView = (MyTextView) v;
                    break;
                case R.id.text_sp:
                    currentMyTextView = tVsp;
                    unSelect(tVsp);
                    currentMyTextView = (MyTextView) v;
                    break;
            }
        }

        // Mode views use select mode BOUND (green) and UNBOUND (blue). First the
        // highlight is cleared on every unbound mode view, so only the clicked one ends up
        // selected. If the clicked view was already bound, clicking it again releases it and frees
        // its position.
        private void unSelect(MyTextView myTextView) {
            if (tV18a.getSelectMode() != MyTextView.BOUND) {
                tV18a.setSelected(false);
            }
            if (tV18b.getSelectMode() != MyTextView.BOUND) {
                tV18b.setSelected(false);
            }
            if (tV2a.getSelectMode() != MyTextView.BOUND) {
                tV2a.setSelected(false);
            }
            if (tV2b.getSelectMode() != MyTextView.BOUND) {
                tV2b.setSelected(false);
            }
            if (tVsp.getSelectMode() != MyTextView.BOUND) {
                tVsp.setSelected(false);
            }
            if (myTextView.getSelectMode() == MyTextView.BOUND) {
                // The sp mode view always uses the drawable variants ending in 1, in both blue and
                // green, while the other four mode views share the plain drawables.
                if (myTextView == tVsp) {
                    myTextView.setSelectMode(MyTextView.UNBOUND, mContext.getResources().getDrawable(R.drawable.image_blue_bg1));
                } else {
                    myTextView.setSelectMode(MyTextView.UNBOUND, mContext.getResources().getDrawable(R.drawable.image_blue_bg));
                }
                //取消已选定的位置选中状态
                unBindingPosition(myTextView.getBindingPosition(), false);
                myTextView.setBindingPosition(LightPosition.NOTBINDING);
            }
            // The tapped view ends up highlighted whether or not it was bound, so a released mode
            // view stays current and is ready to bind again.
            myTextView.setSelected(true);
        }

        //取消已选定的位置选中状态
        private void unBindingPosition(int bindingPosition, boolean isCancel) {
            // Maps a position constant to its position view and returns that view to NOTSELECT,
            // which frees it for another mode. A value that matches no case, such as NOTBINDING,
            // changes no view.
            switch (bindingPosition) {
                case LightPosition.FRONTRIGHT:
                    dialogFrontRightTv.setSelectMode(ItemTextView.NOTSELECT);
                    break;
                case LightPosition.FRONTCENTRE:
                    dialogFrontCentreTv.setSelectMode(ItemTextView.NOTSELECT);
                    break;
                case LightPosition.FRONTLEFT:
                    dialogFrontLeftTv.setSelectMode(ItemTextView.NOTSELECT);
                    break;
                case LightPosition.FRONTRIGHTSEAT:
                    dialogFrontRightSeatTv.setSelectMode(ItemTextView.NOTSELECT);
                    break;
                case LightPosition.FRONTLEFTSEAT:
                    dialogFrontLeftSeatTv.setSelectMode(ItemTextView.NOTSELECT);
                    break;
                case LightPosition.CENTRERIGHTSEAT:
                    dialogCentreRightSeatTv.setSelectMode(ItemTextView.NOTSELECT);
                    break;
                case LightPosition.CENTRELEFTSEAT:
                    dialogCentreLeftSeatTv.setSelectMode(ItemTextView.NOTSELECT);
                    break;
                case LightPosition.AFTERRIGHTSEAT:
                    dialogAfterRightSeatTv.setSelectMode(ItemTextView.NOTSELECT);
                    break;
                case LightPosition.AFTERCENTRESEAT:
                    dialogAfterCentreSeatTv.setSelectMode(ItemTextView.NOTSELECT);
                    break;
                case LightPosition.AFTERLEFTSEAT:
                    dialogAfterLeftSeatTv.setSelectMode(ItemTextView.NOTSELECT);
                    break;
                case LightPosition.AFTERRIGHT:
                    dialogAfterRightTv.setSelectMode(ItemTextView.NOTSELECT);
                    break;
                case LightPosition.AFTERLEFT:
                    dialogAfterLeftTv.setSelectMode(ItemTextView.NOTSELECT);
                    break;
            }
        }

        // Acts on the tapped position's current mode. A free position binds the current mode view;
        // a taken position releases whichever mode view its stored mode type names, so both sides
        // of a pair change together.
        private void setSelectPosition(ItemTextView clickPosition) {
            switch (clickPosition.getSelectMode()) {
                case ItemTextView.NOTSELECT://如果被点击位置以前没被选中,则将其选中
                    // Binding happens only when a mode view is current and not yet bound, so one
                    // mode view can never hold two positions. Tapping a free position while the
                    // current mode view is already bound does nothing.
                    if (currentMyTextView != null && currentMyTextView.getBindingPosition() == LightPosition.NOTBINDING) {//当前选中的模块类型
                        if (currentMyTextView == tVsp) {
                            currentMyTextView.setSelectMode(MyTextView.BOUND, mContext.getResources().getDrawable(R.drawable.image_green_bg1));
                        } else {
                            currentMyTextView.setSelectMode(MyTextView.BOUND, mContext.getResources().getDrawable(R.drawable.image_green_bg));
                        }
                        currentMyTextView.setBindingPosition(clickPosition.getPosition());//绑定被点击位置
                        // The position stores the mode type, and a later tap on it reads this
                        // value in the switch to find which mode view to release.
                        clickPosition.setSelectMode(currentMyTextView.getModeType());//被点击位置同步到模式的类型
                    }
                    break;
                // Release path: the mode view goes back to blue and unbound, and the position goes
                // back to NOTSELECT. currentMyTextView is left as it is, so if the released mode
                // view was current, the next free position tapped binds it again.
                case ItemTextView.MODE18A://如果被点击位置以前被选中过,则取消原来的选中
                    //取消已选定的位置选中状态
                    tV18a.setSelectMode(MyTextView.UNBOUND, mContext.getResources().getDrawable(R.drawable.image_blue_bg));
                    tV18a.setBindingPosition(LightPosition.NOTBINDING);
                    clickPosition.setSelectMode(ItemTextView.NOTSELECT);
                    break;
                case ItemTextView.MODE18B://如果被点击位置以前被选中过,则取消原来的选中
                    //取消已选定的位置选中状态
                    tV18b.setSelectMode(MyTextView.UNBOUND, mContext.getResources().getDrawable(R.drawable.image_blue_bg));
                    tV18b.setBindingPosition(LightPosition.NOTBINDING);
                    clickPosition.setSelectMode(ItemTextView.NOTSELECT);
                    break;
                case ItemTextView.MODE2A://如果被点击位置以前被选中过,则取消原来的选中
                    //取消已选定的位置选中状态
                    tV2a.setSelectMode(MyTextView.UNBOUND, mContext.getResources().getDrawable(R.drawable.image_blue_bg));
                    tV2a.setBindingPosition(LightPosition.NOTBINDING);
                    clickPosition.setSelectMode(ItemTextView.NOTSELECT);
                    break;
                case ItemTextView.MODE2B://如果被点击位置以前被选中过,则取消原来的选中
                    //取消已选定的位置选中状态
                    tV2b.setSelectMode(MyTextView.UNBOUND, mContext.getResources().getDrawable(R.drawable.image_blue_bg));
                    tV2b.setBindingPosition(LightPosition.NOTBINDING);
                    clickPosition.setSelectMode(ItemTextView.NOTSELECT);
                    break;
                case ItemTextView.MODESP://如果被点击位置以前被选中过,则取消原来的选中
                    //取消已选定的位置选中状态
                    tVsp.setSelectMode(MyTextView.UNBOUND, mContext.getResources().getDrawable(R.drawable.image_blue_bg1));
                    tVsp.setBindingPosition(LightPosition.NOTBINDING);
                    clickPosition.setSelectMode(ItemTextView.NOTSELECT);
                    break;
            }
        }

    };

    /**
     * The five mode views; each is bound to at most one position at a time.
     */
    private MyTextView tV18a;
    private MyTextView tV18b;
    private MyTextView tV2a;
    private MyTextView tV2b;
    private MyTextView tVsp;
    /**
     * The twelve position views, one per slot of location.
     */
    private ItemTextView dialogFrontRightTv;
    private ItemTextView dialogFrontCentreTv;
    private ItemTextView dialogFrontLeftTv;
    private ItemTextView dialogFrontRightSeatTv;
    private ItemTextView dialogFrontLeftSeatTv;
    private ItemTextView dialogCentreRightSeatTv;
    private ItemTextView dialogCentreLeftSeatTv;
    private ItemTextView dialogAfterRightSeatTv;
    private ItemTextView dialogAfterCentreSeatTv;
    private ItemTextView dialogAfterLeftSeatTv;
    private ItemTextView dialogAfterRightTv;
    private ItemTextView dialogAfterLeftTv;
    private Button cancelBut;
    private Button enterBut;
    /**
     * Gets the enter result. While it is null, the enter button only closes the dialog and saves
     * nothing.
     */
    public OnEnterClickListener onEnterClickListener;


    /**
     * 取消,关闭
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs after cancel, after enter and on any other dismiss. It resets the selection and
        // every mode view, but leaves the position views' modes as they are, so setOnEnter is what
        // restores them before the dialog is shown again.
        currentMyTextView = null;
        // A new array rather than a refill, so the array already handed to the listener, or passed
        // in through setLocation, is not changed by later enters.
        location = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        tV18a.setSelectMode(MyTextView.UNBOUND, mContext.getResources().getDrawable(R.drawable.image_blue_bg));
        tV18a.setBindingPosition(LightPosition.NOTBINDING);
        tV18b.setSelectMode(MyTextView.UNBOUND, mContext.getResources().getDrawable(R.drawable.image_blue_bg));
        tV18b.setBindingPosition(LightPosition.NOTBINDING);
        tV2a.setSelectMode(MyTextView.UNBOUND, mContext.getResources().getDrawable(R.drawable.image_blue_bg));
        tV2a.setBindingPosition(LightPosition.NOTBINDING);
        tV2b.setSelectMode(MyTextView.UNBOUND, mContext.getResources().getDrawable(R.drawable.image_blue_bg));
        tV2b.setBindingPosition(LightPosition.NOTBINDING);
        tVsp.setSelectMode(MyTextView.UNBOUND, mContext.getResources().getDrawable(R.drawable.image_blue_bg1));
        tVsp.setBindingPosition(LightPosition.NOTBINDING);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_but:
                // Closing goes through onDismiss, which drops every binding made since the dialog
                // was shown.
                dismiss();
                break;
            // Each bound mode view writes its mode type into the slot at index position - 1, so
            // position 1 fills location[0] and position 12 fills location[11]. For example, tV2a
            // bound to position 4 sets location[3] = 3. Slots with no bound mode view are 0, so
            // a position released since setLocation is freed.
            case R.id.enter_but:
                // Every slot is cleared before the bound mode views are written, so a position
                // released during this session ends up 0 rather than keeping its old mode.
                Arrays.fill(location, 0);
                if (tV18a.getBindingPosition() != LightPosition.NOTBINDING) {
                    // Each binding position must be 1 to 12 for its index to fall inside the
                    // twelve slots.
                    location[tV18a.getBindingPosition() - 1] = tV18a.getModeType();
                }
                if (tV18b.getBindingPosition() != LightPosition.NOTBINDING) {
                    location[tV18b.getBindingPosition() - 1] = tV18b.getModeType();
                }
                if (tV2a.getBindingPosition() != LightPosition.NOTBINDING) {
                    location[tV2a.getBindingPosition() - 1] = tV2a.getModeType();
                }
                if (tV2b.getBindingPosition() != LightPosition.NOTBINDING) {
                    location[tV2b.getBindingPosition() - 1] = tV2b.getModeType();
                }
                if (tVsp.getBindingPosition() != LightPosition.NOTBINDING) {
                    location[tVsp.getBindingPosition() - 1] = tVsp.getModeType();
                }
                // The listener receives the array before it is saved, and it is saved only when a
                // listener is set.
                if (onEnterClickListener != null) {
                    onEnterClickListener.OnEnterClick(location);
                    SharedPreferencesUtil.saveArray(mContext, "location", location);
                }
                // Dismissing triggers onDismiss, which resets the mode views and swaps in a fresh
                // location array.
                dismiss();
                break;
        }
    }

    public void setOnEnterClickListener(OnEnterClickListener onEnterClickListener) {
        this.onEnterClickListener = onEnterClickListener;
    }

    /**
     * Shows the vehicle image for the given key; a key that matches none of the four cases leaves
     * the current image. It needs carImageView, which init sets, so it only works after onCreate.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void setCarKey(int carKey) {
        this.carKey = carKey;
        switch (carKey) {
            case CarSelectedActivity.CARIMAGE:
                carImageView.setBackground(mContext.getResources().getDrawable(R.mipmap.select_car));
                break;
            case CarSelectedActivity.TRUCKIMAGE:
                carImageView.setBackground(mContext.getResources().getDrawable(R.mipmap.select_truck));
                break;
            case CarSelectedActivity.JEEPIMAGE:
                carImageView.setBackground(mContext.getResources().getDrawable(R.mipmap.select_jeep));
                break;
            case CarSelectedActivity.ATVIMAGE:
                carImageView.setBackground(mContext.getResources().getDrawable(R.mipmap.select_atv));
                break;

        }
    }

    /**
     * Same image switch as setCarKey, driven by the saved car type while onCreate runs; an unknown
     * type leaves the image view without a background from here.
     */
    private void setCarImageViewBg(int carType) {
        switch (carType) {
            case CarSelectedActivity.CARIMAGE:
                carImageView.setBackground(mContext.getResources().getDrawable(R.mipmap.select_car));
                break;
            case CarSelectedActivity.TRUCKIMAGE:

                carImageView.setBackground(mContext.getResources().getDrawable(R.mipmap.select_truck));
                break;
            case CarSelectedActivity.JEEPIMAGE:
                carImageView.setBackground(mContext.getResources().getDrawable(R.mipmap.select_jeep));
                break;
            case CarSelectedActivity.ATVIMAGE:
                carImageView.setBackground(mContext.getResources().getDrawable(R.mipmap.select_atv));
                break;
        }
    }

    @Override
    public void onShow(DialogInterface dialog) {

    }

    /**
     * Replays a saved array onto the views: slot i goes to the i-th position view listed here. The
     * enter handler writes slot position - 1, so a saved array round-trips only while the
     * LightPosition values follow this same order starting at 1. The array needs at least twelve
     * slots.
     */
    public void setOnEnter(int[] location) {
        setIsVisibility(location[0], dialogFrontRightTv);
        setIsVisibility(location[1], dialogFrontCentreTv);
        setIsVisibility(location[2], dialogFrontLeftTv);
        setIsVisibility(location[3], dialogFrontRightSeatTv);
        setIsVisibility(location[4], dialogFrontLeftSeatTv);
        setIsVisibility(location[5], dialogCentreRightSeatTv);
        setIsVisibility(location[6], dialogCentreLeftSeatTv);
        setIsVisibility(location[7], dialogAfterRightSeatTv);
        setIsVisibility(location[8], dialogAfterCentreSeatTv);
        setIsVisibility(location[9], dialogAfterLeftSeatTv);
        setIsVisibility(location[10], dialogAfterRightTv);
        setIsVisibility(location[11], dialogAfterLeftTv);
    }

    /**
     * Each field holds the position view that setIsVisibility last showed in that mode, and is
     * cleared when that same view is reset to NOTSELECT.
     */
    private ItemTextView itemTextView18A;
    private ItemTextView itemTextView18B;
    private ItemTextView itemTextView2A;
    private ItemTextView itemTextView2B;
    private ItemTextView itemTextViewSp;

    /**
     * modeType is the mode type stored for this slot. A nonzero value marks the slot bound and links the matching mode view to it in green. Type 5 uses the
     * alternate drawable and the smaller text size.
     */
    private void setIsVisibility(int modeType, ItemTextView view) {
        switch (modeType) {
            // Resets the position to free: blue background, the normal text size, not selected. If
            // this view was recorded as holding a mode, that record is cleared. The mode view it
            // was paired with is not changed here.
            case ItemTextView.NOTSELECT:
                view.setBackground(mContext.getResources().getDrawable(R.drawable.image_blue_bg));
                view.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.dp_11));
                view.setSelectMode(ItemTextView.NOTSELECT);
                view.setSelected(false);
                if (view == itemTextView18A) {
                    itemTextView18A = null;
                } else if (view == itemTextView18B) {
                    itemTextView18B = null;
                } else if (view == itemTextView2A) {
                    itemTextView2A = null;
                } else if (view == itemTextView2B) {
                    itemTextView2B = null;
                } else if (view == itemTextViewSp) {
                    itemTextViewSp = null;
                }
                break;
            // Marks the position as holding this mode in green and binds the matching mode view to
            // the position's own constant, so both sides of the pair are restored together.
            case ItemTextView.MODE18A:
                view.setVisibility(View.VISIBLE);
                view.setSelectMode(ItemTextView.MODE18A);
                view.setBackground(mContext.getResources().getDrawable(R.drawable.image_green_bg));
                view.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.dp_11));
                view.setSelected(true);
                itemTextView18A = view;
                tV18a.setSelectMode(MyTextView.BOUND, mContext.getResources().getDrawable(R.drawable.image_green_bg));
                // Because the mode view now holds this position, pressing enter without changes
                // writes the same mode type back to the same slot.
                tV18a.setBindingPosition(view.getPosition());
                break;
            case ItemTextView.MODE18B:
                view.setVisibility(View.VISIBLE);
                view.setSelectMode(ItemTextView.MODE18B);
                view.setBackground(mContext.getResources().getDrawable(R.drawable.image_green_bg));
                view.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.dp_11));
                view.setSelected(true);
                itemTextView18B = view;
                tV18b.setSelectMode(MyTextView.BOUND, mContext.getResources().getDrawable(R.drawable.image_green_bg));
                tV18b.setBindingPosition(view.getPosition());
                break;
            case ItemTextView.MODE2A:
                view.setVisibility(View.VISIBLE);
                view.setSelectMode(ItemTextView.MODE2A);
                view.setBackground(mContext.getResources().getDrawable(R.drawable.image_green_bg));
                view.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.dp_11));
                view.setSelected(true);
                itemTextView2A = view;
                tV2a.setSelectMode(MyTextView.BOUND, mContext.getResources().getDrawable(R.drawable.image_green_bg));
                tV2a.setBindingPosition(view.getPosition());
                break;
            case ItemTextView.MODE2B:
                view.setVisibility(View.VISIBLE);
                view.setSelectMode(ItemTextView.MODE2B);
                view.setBackground(mContext.getResources().getDrawable(R.drawable.image_green_bg));
                view.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.dp_11));
                view.setSelected(true);
                itemTextView2B = view;
                tV2b.setSelectMode(MyTextView.BOUND, mContext.getResources().getDrawable(R.drawable.image_green_bg));
                tV2b.setBindingPosition(view.getPosition());
                break;
            case ItemTextView.MODESP:
                view.setVisibility(View.VISIBLE);
                view.setSelectMode(ItemTextView.MODESP);
                view.setBackground(mContext.getResources().getDrawable(R.drawable.image_green_bg1));
                // The sp mode shows the position label at the dp_9 size, while every other case
                // uses dp_11.
                view.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.dp_9));
                view.setSelected(true);
                itemTextViewSp = view;
                tVsp.setSelectMode(MyTextView.BOUND, mContext.getResources().getDrawable(R.drawable.image_green_bg1));
                tVsp.setBindingPosition(view.getPosition());
                break;
        }
    }

    /**
     * Callback for the enter button; it receives the dialog's twelve-slot array, the same instance
     * that is then saved.
     */
    public interface OnEnterClickListener {
        void OnEnterClick(int[] location);
    }
}
