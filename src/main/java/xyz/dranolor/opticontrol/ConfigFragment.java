/*
 * Shows a settings page for ten channels, each with a switch that chooses hold or toggle and an
 * image button that chooses a picture, and keeps both choices in AppPreferences. onCreateView
 * wires every switch and button, then copies the stored switch states and images into the views
 * while updateFlag is raised, so nothing is sent during that restore. After the restore, flipping
 * a switch stores "1" or "0" and sends an "H" command line through the host activity's
 * WriteListener. An image button opens ConfigBotons; its result comes back in onActivityResult,
 * where it is stored, shown, passed to the listener's updateChN and sent as an "M" command line.
 * Channel 10 is written with the digit 0 in both commands, so every command carries a single
 * channel digit.
 */
package xyz.dranolor.opticontrol;

import static android.app.Activity.RESULT_OK;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

/**
 * All callbacks share _appPrefs, the twenty view fields and listener. Only onCreateView fills the
 * view fields and _appPrefs, so the update methods and LoadPrefs must not run before it.
 */
public class ConfigFragment extends Fragment {

    /**
     * Created anew in every onCreateView. Each channel's function is stored as "1" (checked, hold)
     * or "0" (unchecked, toggle), and each image as a string where "0" means the button shows
     * nothing.
     */
    private AppPreferences _appPrefs;

    /**
     * One switch per channel. Checked means hold and sends value 1; unchecked means toggle and
     * sends value 0. The switch label is set both by its change handler and by updateFuncChN, so
     * it matches the checked state whichever path changed it.
     */
    private Switch ch1Func;
    private Switch ch2Func;
    private Switch ch3Func;
    private Switch ch4Func;
    private Switch ch5Func;
    private Switch ch6Func;
    private Switch ch7Func;
    private Switch ch8Func;
    private Switch ch9Func;
    private Switch ch10Func;

    /**
     * Image buttons, one per channel from ch1Img to ch10Img. A click opens ConfigBotons, and the
     * button shows the drawable named after the stored image value.
     */
    private AppCompatImageButton ch1Img;

    private AppCompatImageButton ch2Img;

    private AppCompatImageButton ch3Img;

    private AppCompatImageButton ch4Img;

    private AppCompatImageButton ch5Img;

    private AppCompatImageButton ch6Img;

    private AppCompatImageButton ch7Img;

    private AppCompatImageButton ch8Img;

    private AppCompatImageButton ch9Img;

    private AppCompatImageButton ch10Img;

    /**
     * Host activity, cast in onAttach. It receives every H and M command line through WriteData,
     * and an updateChN call after each new image.
     */
    private WriteListener listener;
    /**
     * True only inside onCreateView, from before the first switch is restored until after
     * LoadPrefs. While true, switch handlers still store and relabel but skip WriteData.
     */
    private boolean updateFlag = false;

    /**
     * Request codes for startActivityForResult, one per channel, so the single onActivityResult
     * can tell which button opened ConfigBotons; they must stay distinct. Each code equals its
     * channel number, but channel 10 is still sent with the digit 0.
     */
    private static final int CH1_NEW_IMG    = 1;
    private static final int CH2_NEW_IMG    = 2;
    private static final int CH3_NEW_IMG    = 3;
    private static final int CH4_NEW_IMG    = 4;
    private static final int CH5_NEW_IMG    = 5;
    private static final int CH6_NEW_IMG    = 6;
    private static final int CH7_NEW_IMG    = 7;
    private static final int CH8_NEW_IMG    = 8;
    private static final int CH9_NEW_IMG    = 9;
    private static final int CH10_NEW_IMG    = 10;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Pick up the callback interface if the container activity implements it
        try {
            // If the cast fails, the ClassCastException is swallowed and listener keeps the value
            // it already had, which is null on the first attach.
            listener = (WriteListener) context;
        } catch (ClassCastException e) {
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.config_fragment, container, false);
        // Built here rather than in onAttach, so _appPrefs exists only once a view has been
        // created.
        _appPrefs = new AppPreferences(getActivity().getApplicationContext());
        // Set while the switches are moved to the stored values, so those are not sent back.
        updateFlag = true;

        // Every channel below follows the same order: find the switch, attach its handler, find
        // the image button, attach its click handler, then call updateFuncChN. The restore must
        // come after the handler is attached, so a restored change passes through the handler and
        // is stored again.
        ch1Func = (Switch) view.findViewById(R.id.switchCh1);
        // This handler is attached before updateFuncCh1 runs. When a stored "1" turns the switch
        // on, the handler fires: it stores "1" again, and updateFlag keeps it from sending "H1 1".
        ch1Func.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked ){


                // The prefs value is written before the label and the command, so storage follows
                // the switch even while updateFlag blocks sending. Example: the user turns channel
                // 1 on after loading; prefs become "1", the label becomes hold, and "H1 1\r\n" is
                // written.
                if (isChecked) {
                    _appPrefs.setCh1Func("1");
                    ch1Func.setText(getResources().getString(R.string.hold));

                    if(!updateFlag)
                        listener.WriteData("H1 1\r\n");
                } else{
                    _appPrefs.setCh1Func("0");
                    ch1Func.setText(getResources().getString(R.string.toggle));

                    if(!updateFlag)
                        listener.WriteData("H1 0\r\n");
                }

            }
        });


        // Choosing an image takes two steps: the click only opens ConfigBotons, and the choice is
        // applied later in onActivityResult under CH1_NEW_IMG.
        ch1Img = (AppCompatImageButton) view.findViewById(R.id.imageCh1);
        ch1Img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The fragment's own startActivityForResult is used, so the support library sends
                // the result back to this fragment's onActivityResult.
                final Intent intent = new Intent(getActivity(), ConfigBotons.class);

                startActivityForResult(intent, CH1_NEW_IMG);
            }});

        // Runs with updateFlag still true. A stored value other than "0" checks the switch, which
        // fires the handler above without sending.
        updateFuncCh1();

        // Channels 2 to 9 repeat the channel 1 pattern, each with its own prefs setter, request
        // code and command digit.
        ch2Func = (Switch) view.findViewById(R.id.switchCh2);
        ch2Func.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked ){
                if (isChecked) {
                    _appPrefs.setCh2Func("1");
                    ch2Func.setText(getResources().getString(R.string.hold));

                    if(!updateFlag)
                        listener.WriteData("H2 1\r\n");
                } else{
                    _appPrefs.setCh2Func("0");
                    ch2Func.setText(getResources().getString(R.string.toggle));

                    if(!updateFlag)
                        listener.WriteData("H2 0\r\n");
                }
            }
        });

        ch2Img = (AppCompatImageButton) view.findViewById(R.id.imageCh2);
        ch2Img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final Intent intent = new Intent(getActivity(), ConfigBotons.class);

                startActivityForResult(intent, CH2_NEW_IMG);
            }});

        // Like updateFuncCh1, this runs only after channel 2's handler is attached.
        updateFuncCh2();

        ch3Func = (Switch) view.findViewById(R.id.switchCh3);
        ch3Func.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked ){
                if (isChecked) {
                    _appPrefs.setCh3Func("1");
                    ch3Func.setText(getResources().getString(R.string.hold));

                    if(!updateFlag)
                        listener.WriteData("H3 1\r\n");
                } else{
                    _appPrefs.setCh3Func("0");
                    ch3Func.setText(getResources().getString(R.string.toggle));

                    if(!updateFlag)
                        listener.WriteData("H3 0\r\n");
                }
            }
        });

        ch3Img = (AppCompatImageButton) view.findViewById(R.id.imageCh3);
        ch3Img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final Intent intent = new Intent(getActivity(), ConfigBotons.class);

                startActivityForResult(intent, CH3_NEW_IMG);
            }});

        // Restores channel 3 with updateFlag still set, so any handler call this causes stays
        // silent.
        updateFuncCh3();

        ch4Func = (Switch) view.findViewById(R.id.switchCh4);
        ch4Func.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked ){
                if (isChecked) {
                    _appPrefs.setCh4Func("1");
                    ch4Func.setText(getResources().getString(R.string.hold));

                    if(!updateFlag)
                        listener.WriteData("H4 1\r\n");
                } else{
                    _appPrefs.setCh4Func("0");
                    ch4Func.setText(getResources().getString(R.string.toggle));

                    if(!updateFlag)
                        listener.WriteData("H4 0\r\n");
                }
            }
        });

        ch4Img = (AppCompatImageButton) view.findViewById(R.id.imageCh4);
        ch4Img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final Intent intent = new Intent(getActivity(), ConfigBotons.class);

                startActivityForResult(intent, CH4_NEW_IMG);
            }});

        updateFuncCh4();

        ch5Func = (Switch) view.findViewById(R.id.switchCh5);
        ch5Func.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked ){
                if (isChecked) {
                    _appPrefs.setCh5Func("1");
                    ch5Func.setText(getResources().getString(R.string.hold));

                    if(!updateFlag)
                        listener.WriteData("H5 1\r\n");
                } else{
                    _appPrefs.setCh5Func("0");
                    ch5Func.setText(getResources().getString(R.string.toggle));

                    if(!updateFlag)
                        listener.WriteData("H5 0\r\n");
                }
            }
        });

        ch5Img = (AppCompatImageButton) view.findViewById(R.id.imageCh5);
        ch5Img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final Intent intent = new Intent(getActivity(), ConfigBotons.class);

                startActivityForResult(intent, CH5_NEW_IMG);
            }});

        updateFuncCh5();

        // Channel 6 follows the same find, attach, restore order as the channels above it.
        ch6Func = (Switch) view.findViewById(R.id.switchCh6);
        ch6Func.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked ){
                if (isChecked) {
                    _appPrefs.setCh6Func("1");
                    ch6Func.setText(getResources().getString(R.string.hold));

                    if(!updateFlag)
                        listener.WriteData("H6 1\r\n");
                } else{
                    _appPrefs.setCh6Func("0");
                    ch6Func.setText(getResources().getString(R.string.toggle));

                    if(!updateFlag)
                        listener.WriteData("H6 0\r\n");
                }
            }
        });

        ch6Img = (AppCompatImageButton) view.findViewById(R.id.imageCh6);
        ch6Img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final Intent intent = new Intent(getActivity(), ConfigBotons.class);

                startActivityForResult(intent, CH6_NEW_IMG);
            }});

        updateFuncCh6();

        ch7Func = (Switch) view.findViewById(R.id.switchCh7);
        ch7Func.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked ){
                if (isChecked) {
                    _appPrefs.setCh7Func("1");
                    ch7Func.setText(getResources().getString(R.string.hold));

                    if(!updateFlag)
                        listener.WriteData("H7 1\r\n");
                } else{
                    _appPrefs.setCh7Func("0");
                    ch7Func.setText(getResources().getString(R.string.toggle));

                    if(!updateFlag)
                        listener.WriteData("H7 0\r\n");
                }
            }
        });

        ch7Img = (AppCompatImageButton) view.findViewById(R.id.imageCh7);
        ch7Img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final Intent intent = new Intent(getActivity(), ConfigBotons.class);

                startActivityForResult(intent, CH7_NEW_IMG);
            }});

        updateFuncCh7();

        ch8Func = (Switch) view.findViewById(R.id.switchCh8);
        ch8Func.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked ){
                if (isChecked) {
                    _appPrefs.setCh8Func("1");
                    ch8Func.setText(getResources().getString(R.string.hold));

                    if(!updateFlag)
                        listener.WriteData("H8 1\r\n");
                } else{
                    _appPrefs.setCh8Func("0");
                    ch8Func.setText(getResources().getString(R.string.toggle));

                    if(!updateFlag)
                        listener.WriteData("H8 0\r\n");
                }
            }
        });

        ch8Img = (AppCompatImageButton) view.findViewById(R.id.imageCh8);
        ch8Img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final Intent intent = new Intent(getActivity(), ConfigBotons.class);

                startActivityForResult(intent, CH8_NEW_IMG);
            }});

        updateFuncCh8();

        ch9Func = (Switch) view.findViewById(R.id.switchCh9);
        ch9Func.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked ){
                if (isChecked) {
                    _appPrefs.setCh9Func("1");
                    ch9Func.setText(getResources().getString(R.string.hold));

                    if(!updateFlag)
                        listener.WriteData("H9 1\r\n");
                } else{
                    _appPrefs.setCh9Func("0");
                    ch9Func.setText(getResources().getString(R.string.toggle));

                    if(!updateFlag)
                        listener.WriteData("H9 0\r\n");
                }
            }
        });

        ch9Img = (AppCompatImageButton) view.findViewById(R.id.imageCh9);
        ch9Img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final Intent intent = new Intent(getActivity(), ConfigBotons.class);

                startActivityForResult(intent, CH9_NEW_IMG);
            }});

        updateFuncCh9();

        // Channel 10 uses the same pattern, but its commands use the digit 0.
        ch10Func = (Switch) view.findViewById(R.id.switchCh10);
        ch10Func.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked ){
                if (isChecked) {
                    _appPrefs.setCh10Func("1");
                    ch10Func.setText(getResources().getString(R.string.hold));

                    // "H0" stands for channel 10, which keeps the channel to one character in
                    // every H command.
                    if(!updateFlag)
                        listener.WriteData("H0 1\r\n");
                } else{
                    _appPrefs.setCh10Func("0");
                    ch10Func.setText(getResources().getString(R.string.toggle));

                    if(!updateFlag)
                        listener.WriteData("H0 0\r\n");
                }
            }
        });

        ch10Img = (AppCompatImageButton) view.findViewById(R.id.imageCh10);
        ch10Img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final Intent intent = new Intent(getActivity(), ConfigBotons.class);

                startActivityForResult(intent, CH10_NEW_IMG);
            }});

        // This is the last switch restore; every switch now shows its stored state.
        updateFuncCh10();

        // Images are applied after all ten switches are restored. LoadPrefs touches only images
        // and never writes, so it does not depend on updateFlag.
        LoadPrefs();
        // Lowered only after every updateFuncChN and LoadPrefs has run. From here on, every change
        // of a switch's state, whether by the user or by code, sends its H command.
        updateFlag = false;

        return view;
    }


    /**
     * Handles the ConfigBotons result for the channel given by requestCode. If the result is not
     * RESULT_OK or data is null, nothing is stored or sent, and an unknown request code matches no
     * case. The steps run in this order: store, redraw this button, notify listener, send. The
     * value sent is read back from _appPrefs, not taken from the intent.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {

            case CH1_NEW_IMG:
                if (resultCode == RESULT_OK && data != null) {
                    // getStringExtra returns null when the "button" extra is absent, and whatever
                    // it returns is passed straight to setCh1Img.
                    _appPrefs.setCh1Img(data.getStringExtra("button"));
                    updateImgCh1();
                    listener.updateCh1();
                    // Example: choosing "7" for channel 1 stores "7", shows drawable ic_asset7 and
                    // sends "M1 7\r\n".
                    listener.WriteData("M1 "+_appPrefs.getCh1Img()+"\r\n");
                }
                break;
            case CH2_NEW_IMG:
                if (resultCode == RESULT_OK && data != null) {
                    _appPrefs.setCh2Img(data.getStringExtra("button"));
                    updateImgCh2();
                    listener.updateCh2();
                    // Channel 2 follows the same order as channel 1: store, redraw, notify, then
                    // send "M2 <value>".
                    listener.WriteData("M2 "+_appPrefs.getCh2Img()+"\r\n");
                }
                break;
            case CH3_NEW_IMG:
                if (resultCode == RESULT_OK && data != null) {
                    _appPrefs.setCh3Img(data.getStringExtra("button"));
                    updateImgCh3();
                    listener.updateCh3();
                    listener.WriteData("M3 "+_appPrefs.getCh3Img()+"\r\n");
                }
                break;
            case CH4_NEW_IMG:
                if (resultCode == RESULT_OK && data != null) {
                    _appPrefs.setCh4Img(data.getStringExtra("button"));
                    updateImgCh4();
                    listener.updateCh4();
                    listener.WriteData("M4 "+_appPrefs.getCh4Img()+"\r\n");
                }
                break;
            case CH5_NEW_IMG:
                if (resultCode == RESULT_OK && data != null) {
                    _appPrefs.setCh5Img(data.getStringExtra("button"));
                    updateImgCh5();
                    listener.updateCh5();
                    // Same as the other cases, with command digit 5.
                    listener.WriteData("M5 "+_appPrefs.getCh5Img()+"\r\n");
                }
                break;
            case CH6_NEW_IMG:
                if (resultCode == RESULT_OK && data != null) {
                    _appPrefs.setCh6Img(data.getStringExtra("button"));
                    updateImgCh6();
                    listener.updateCh6();
                    listener.WriteData("M6 "+_appPrefs.getCh6Img()+"\r\n");
                }
                break;
            case CH7_NEW_IMG:
                if (resultCode == RESULT_OK && data != null) {
                    _appPrefs.setCh7Img(data.getStringExtra("button"));
                    updateImgCh7();
                    listener.updateCh7();
                    listener.WriteData("M7 "+_appPrefs.getCh7Img()+"\r\n");
                }
                break;
            case CH8_NEW_IMG:
                if (resultCode == RESULT_OK && data != null) {
                    _appPrefs.setCh8Img(data.getStringExtra("button"));
                    updateImgCh8();
                    listener.updateCh8();
                    listener.WriteData("M8 "+_appPrefs.getCh8Img()+"\r\n");
                }
                break;
            case CH9_NEW_IMG:
                if (resultCode == RESULT_OK && data != null) {
                    _appPrefs.setCh9Img(data.getStringExtra("button"));
                    updateImgCh9();
                    listener.updateCh9();
                    listener.WriteData("M9 "+_appPrefs.getCh9Img()+"\r\n");
                }
                break;
            case CH10_NEW_IMG:
                if (resultCode == RESULT_OK && data != null) {
                    _appPrefs.setCh10Img(data.getStringExtra("button"));
                    updateImgCh10();
                    listener.updateCh10();
                    // Channel 10 is sent as "M0 <value>", matching the "H0" command for its
                    // switch.
                    listener.WriteData("M0 "+_appPrefs.getCh10Img()+"\r\n");
                }
                break;
        }
    }

    /**
     * Clears the button first, so a stored "0" leaves it empty instead of showing the old picture.
     * Any other value v is looked up by name as drawable ic_asset<v> in the app's own package; for
     * example, "4" resolves ic_asset4. getIdentifier returns 0 when no drawable has that name. The
     * stored value must not be null, because equals is called on it, and getActivity must be
     * non-null.
     */
    private void updateImgCh1(){

        ch1Img.setImageDrawable(null);

        if(!_appPrefs.getCh1Img().equals("0")){
            int drawableResourceId = getResources().getIdentifier("ic_asset"+_appPrefs.getCh1Img(), "drawable", getActivity().getPackageName());      // Get resource id

            ch1Img.setImageResource(drawableResourceId);
        }
    }


    /**
     * Same lookup as updateImgCh1, for channel 2's button and prefs value.
     */
    private void updateImgCh2(){

        ch2Img.setImageDrawable(null);

        if(!_appPrefs.getCh2Img().equals("0")){
            int drawableResourceId = getResources().getIdentifier("ic_asset"+_appPrefs.getCh2Img(), "drawable", getActivity().getPackageName());      // Get resource id

            ch2Img.setImageResource(drawableResourceId);
        }
    }

    private void updateImgCh3(){

        ch3Img.setImageDrawable(null);

        if(!_appPrefs.getCh3Img().equals("0")){
            int drawableResourceId = getResources().getIdentifier("ic_asset"+_appPrefs.getCh3Img(), "drawable", getActivity().getPackageName());      // Get resource id

            ch3Img.setImageResource(drawableResourceId);
        }
    }

    /**
     * Channel 4 uses the same clear-then-look-up steps; "0" leaves the button blank.
     */
    private void updateImgCh4(){

        ch4Img.setImageDrawable(null);

        if(!_appPrefs.getCh4Img().equals("0")){
            int drawableResourceId = getResources().getIdentifier("ic_asset"+_appPrefs.getCh4Img(), "drawable", getActivity().getPackageName());      // Get resource id

            ch4Img.setImageResource(drawableResourceId);
        }
    }

    private void updateImgCh5(){

        ch5Img.setImageDrawable(null);

        if(!_appPrefs.getCh5Img().equals("0")){
            int drawableResourceId = getResources().getIdentifier("ic_asset"+_appPrefs.getCh5Img(), "drawable", getActivity().getPackageName());      // Get resource id

            ch5Img.setImageResource(drawableResourceId);
        }
    }

    private void updateImgCh6(){

        ch6Img.setImageDrawable(null);

        if(!_appPrefs.getCh6Img().equals("0")){
            int drawableResourceId = getResources().getIdentifier("ic_asset"+_appPrefs.getCh6Img(), "drawable", getActivity().getPackageName());      // Get resource id

            ch6Img.setImageResource(drawableResourceId);
        }
    }

    /**
     * Channel 7 version; it also needs the fragment to be attached, because it calls getActivity.
     */
    private void updateImgCh7(){

        ch7Img.setImageDrawable(null);

        if(!_appPrefs.getCh7Img().equals("0")){
            int drawableResourceId = getResources().getIdentifier("ic_asset"+_appPrefs.getCh7Img(), "drawable", getActivity().getPackageName());      // Get resource id

            ch7Img.setImageResource(drawableResourceId);
        }
    }
    private void updateImgCh8(){

        ch8Img.setImageDrawable(null);

        if(!_appPrefs.getCh8Img().equals("0")){
            int drawableResourceId = getResources().getIdentifier("ic_asset"+_appPrefs.getCh8Img(), "drawable", getActivity().getPackageName());      // Get resource id

            ch8Img.setImageResource(drawableResourceId);
        }
    }
    private void updateImgCh9(){

        ch9Img.setImageDrawable(null);

        if(!_appPrefs.getCh9Img().equals("0")){
            int drawableResourceId = getResources().getIdentifier("ic_asset"+_appPrefs.getCh9Img(), "drawable", getActivity().getPackageName());      // Get resource id

            ch9Img.setImageResource(drawableResourceId);
        }
    }
    /**
     * Channel 10 image; its prefs value is the same string that onActivityResult sends after "M0
     * ".
     */
    private void updateImgCh10(){

        ch10Img.setImageDrawable(null);

        if(!_appPrefs.getCh10Img().equals("0")){
            int drawableResourceId = getResources().getIdentifier("ic_asset"+_appPrefs.getCh10Img(), "drawable", getActivity().getPackageName());      // Get resource id

            ch10Img.setImageResource(drawableResourceId);
        }
    }


    /**
     * Only exactly "0" means toggle; any other stored value, including an unexpected string, is
     * shown as hold. setChecked fires the change handler only when the state actually changes, so
     * the label is also set here, which keeps it correct when no handler call happens. The stored
     * value must be non-null, because equals is called on it.
     */
    private void updateFuncCh1(){

        if(_appPrefs.getCh1Func().equals("0")){
            ch1Func.setChecked(false);
            ch1Func.setText(getResources().getString(R.string.toggle));
        }else{
            ch1Func.setChecked(true);
            ch1Func.setText(getResources().getString(R.string.hold));
        }
    }


    /**
     * Channel 2 restore, with the same rule that only "0" is unchecked.
     */
    private void updateFuncCh2(){

        if(_appPrefs.getCh2Func().equals("0")){
            ch2Func.setChecked(false);
            ch2Func.setText(getResources().getString(R.string.toggle));
        }else{
            ch2Func.setChecked(true);
            ch2Func.setText(getResources().getString(R.string.hold));
        }
    }


    private void updateFuncCh3(){

        if(_appPrefs.getCh3Func().equals("0")){
            ch3Func.setChecked(false);
            ch3Func.setText(getResources().getString(R.string.toggle));
        }else{
            ch3Func.setChecked(true);
            ch3Func.setText(getResources().getString(R.string.hold));
        }
    }

    /**
     * Channel 4 restore; if the state changes, the handler also runs, but updateFlag keeps it
     * silent.
     */
    private void updateFuncCh4(){

        if(_appPrefs.getCh4Func().equals("0")){
            ch4Func.setChecked(false);
            ch4Func.setText(getResources().getString(R.string.toggle));
        }else{
            ch4Func.setChecked(true);
            ch4Func.setText(getResources().getString(R.string.hold));
        }
    }

    private void updateFuncCh5(){

        if(_appPrefs.getCh5Func().equals("0")){
            ch5Func.setChecked(false);
            ch5Func.setText(getResources().getString(R.string.toggle));
        }else{
            ch5Func.setChecked(true);
            ch5Func.setText(getResources().getString(R.string.hold));
        }
    }

    private void updateFuncCh6(){

        if(_appPrefs.getCh6Func().equals("0")){
            ch6Func.setChecked(false);
            ch6Func.setText(getResources().getString(R.string.toggle));
        }else{
            ch6Func.setChecked(true);
            ch6Func.setText(getResources().getString(R.string.hold));
        }
    }

    /**
     * Channel 7 restore, following the channel 1 pattern.
     */
    private void updateFuncCh7(){

        if(_appPrefs.getCh7Func().equals("0")){
            ch7Func.setChecked(false);
            ch7Func.setText(getResources().getString(R.string.toggle));
        }else{
            ch7Func.setChecked(true);
            ch7Func.setText(getResources().getString(R.string.hold));
        }
    }

    private void updateFuncCh8(){

        if(_appPrefs.getCh8Func().equals("0")){
            ch8Func.setChecked(false);
            ch8Func.setText(getResources().getString(R.string.toggle));
        }else{
            ch8Func.setChecked(true);
            ch8Func.setText(getResources().getString(R.string.hold));
        }
    }

    private void updateFuncCh9(){

        if(_appPrefs.getCh9Func().equals("0")){
            ch9Func.setChecked(false);
            ch9Func.setText(getResources().getString(R.string.toggle));
        }else{
            ch9Func.setChecked(true);
            ch9Func.setText(getResources().getString(R.string.hold));
        }
    }

    /**
     * Channel 10 restore; its handler, if fired while updateFlag is false, would send an "H0"
     * command.
     */
    private void updateFuncCh10(){

        if(_appPrefs.getCh10Func().equals("0")){
            ch10Func.setChecked(false);
            ch10Func.setText(getResources().getString(R.string.toggle));
        }else{
            ch10Func.setChecked(true);
            ch10Func.setText(getResources().getString(R.string.hold));
        }
    }


    /**
    * Load the channel images from the stored preferences
    */
    public void LoadPrefs(){

        // Each updateImgChN dereferences its image button, so this needs onCreateView to have run.
        // Because it is public, it can be called again later to redraw all ten images from prefs
        // without sending anything.
        updateImgCh1();
        updateImgCh2();
        updateImgCh3();
        updateImgCh4();
        updateImgCh5();
        updateImgCh6();
        updateImgCh7();
        updateImgCh8();
        updateImgCh9();
        // Channel 10 is redrawn last; the order does not matter, because each call touches only
        // its own button.
        updateImgCh10();

    }

}
