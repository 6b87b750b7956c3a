/*
 * Shows ten channel buttons and turns each touch into a text command line such as "C3 1\r\n", sent
 * through the WriteListener taken from the host context in onAttach. Each channel keeps a boolean
 * flag and a button background, and the turnOn and turnOff methods change the two together. The
 * touch handlers read the flag to choose between on and off, and read the channel's Func
 * preference to decide whether a release switches it back off. Channel icons come from
 * AppPreferences through the setImg methods, which LoadPrefs runs once the views are bound in
 * onCreateView.
 */
package xyz.dranolor.opticontrol;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageButton;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class MainFragment extends Fragment {

    /**
     * Set in onAttach by casting the host context; every touch handler sends its command line
     * through this one reference.
     */
    private WriteListener listener;

    /**
     * Bound in onCreateView from the main_fragment layout and null until then, so the turnOn,
     * turnOff and setImg methods below can only run after the view is created.
     */
    private AppCompatImageButton ch1, ch2, ch3, ch4, ch5, ch6, ch7, ch8, ch9, ch10;
    /**
     * One flag per button, true while that channel was last switched on. All start false for a new
     * fragment instance because onCreateView restores nothing from savedInstanceState. The touch
     * handlers send "1" or "0" by reading these, so a flag must change only together with its
     * button background, as the turnOn and turnOff methods do.
     */
    private boolean ch1flag = false, ch2flag = false, ch3flag = false, ch4flag = false, ch5flag = false, ch6flag = false, ch7flag = false, ch8flag = false, ch9flag = false, ch10flag = false;
    /**
     * Decoded once per onCreateView and shared: each turnOn or turnOff call wraps one of these in
     * a fresh BitmapDrawable instead of decoding again.
     */
    private Bitmap botonon, botonoff;
    /**
     * Built in onCreateView; read on every release for the channel's Func setting and in LoadPrefs
     * for its icon setting.
     */
    private AppPreferences _appPrefs;

    /**
     * A Fragment needs a public no-argument constructor so the framework can recreate it.
     */
    public MainFragment() {
    }

    @Override
    public void onAttach(Context context) {
        // Fragment requires the super call, and it must come before the fragment uses its context.
        super.onAttach(context);
        try {
            // onAttach runs before onCreateView, so this assignment happens before any touch
            // handler exists.
            listener = (WriteListener) context;
        } catch (ClassCastException ignored) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View view = inflater.inflate(R.layout.main_fragment, container, false);

        // getActivity() is non-null here because onCreateView only runs while the fragment is
        // attached.
        _appPrefs = new AppPreferences(getActivity().getApplicationContext());

        // Each id must exist in main_fragment and be an AppCompatImageButton, or the cast or later
        // calls on the button fail.
        ch1 = (AppCompatImageButton) view.findViewById(R.id.ch1);
        ch2 = (AppCompatImageButton) view.findViewById(R.id.ch2);
        ch3 = (AppCompatImageButton) view.findViewById(R.id.ch3);
        ch4 = (AppCompatImageButton) view.findViewById(R.id.ch4);
        ch5 = (AppCompatImageButton) view.findViewById(R.id.ch5);
        ch6 = (AppCompatImageButton) view.findViewById(R.id.ch6);
        ch7 = (AppCompatImageButton) view.findViewById(R.id.ch7);
        ch8 = (AppCompatImageButton) view.findViewById(R.id.ch8);
        ch9 = (AppCompatImageButton) view.findViewById(R.id.ch9);
        ch10 = (AppCompatImageButton) view.findViewById(R.id.ch10);

        // Both bitmaps are decoded before any listener is set, since turnOn and turnOff wrap them.
        botonon = BitmapFactory.decodeResource(getResources(), R.drawable.botonon);
        botonoff = BitmapFactory.decodeResource(getResources(), R.drawable.botonoff);


        // On ACTION_DOWN the flag as it stood before the press picks the action: false turns the
        // channel on and sends "C1 1\r\n", true turns it off and sends "C1 0\r\n".
        ch1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // The background is dropped first, and both branches below then set the on or
                    // off bitmap.
                    ch1.setBackgroundDrawable(null);
                    if (ch1flag) {
                        turnOffCh1();
                        listener.WriteData("C1 0\r\n");
                    } else {
                        turnOnCh1();
                        listener.WriteData("C1 1\r\n");
                    }
                }
                // With Func "1" the button is momentary: releasing it, or a cancelled gesture,
                // sends the off command for a channel that is on. Any other value leaves the
                // channel latched until the next press. Example with Func "1" and flag false: the
                // press sends "C1 1\r\n" and the release sends "C1 0\r\n". If the flag was already
                // true at the press, the press turns it off and the release finds it false, so
                // only one off line goes out.
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (ch1flag && _appPrefs.getCh1Func().equals("1")) {
                        turnOffCh1();
                        listener.WriteData("C1 0\r\n");
                    }
                }
                // Returning true for every action, moves included, marks the event handled, so the
                // button's own onTouchEvent, and with it any click handling, is skipped.
                return true;
            }
        });

        // Channels 2 to 9 repeat channel 1's handler; only the button, flag, Func getter and the
        // digit after "C" differ, so a change to one handler has to be copied to the others to
        // keep them alike.
        ch2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ch2.setBackgroundDrawable(null);
                    if (ch2flag) {
                        turnOffCh2();
                        listener.WriteData("C2 0\r\n");
                    } else {
                        turnOnCh2();
                        listener.WriteData("C2 1\r\n");
                    }
                }
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (ch2flag && _appPrefs.getCh2Func().equals("1")) {
                        turnOffCh2();
                        listener.WriteData("C2 0\r\n");
                    }
                }
                return true;
            }
        });

        ch3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ch3.setBackgroundDrawable(null);
                    if (ch3flag) {
                        turnOffCh3();
                        listener.WriteData("C3 0\r\n");
                    } else {
                        turnOnCh3();
                        listener.WriteData("C3 1\r\n");
                    }
                }
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {

                    if (ch3flag && _appPrefs.getCh3Func().equals("1")) {
                        turnOffCh3();
                        listener.WriteData("C3 0\r\n");
                    }
                }
                return true;
            }
        });

        ch4.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ch4.setBackgroundDrawable(null);
                    if (ch4flag) {
                        turnOffCh4();
                        listener.WriteData("C4 0\r\n");
                    } else {
                        turnOnCh4();
                        listener.WriteData("C4 1\r\n");
                    }
                }
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (ch4flag && _appPrefs.getCh4Func().equals("1")) {
                        turnOffCh4();
                        listener.WriteData("C4 0\r\n");
                    }
                }
                return true;
            }
        });

        ch5.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ch5.setBackgroundDrawable(null);
                    if (ch5flag) {
                        turnOffCh5();
                        listener.WriteData("C5 0\r\n");
                    } else {
                        turnOnCh5();
                        listener.WriteData("C5 1\r\n");
                    }
                }
                // The release test reads getCh5Func, so each channel's momentary mode is set on
                // its own, independent of the other channels.
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (ch5flag && _appPrefs.getCh5Func().equals("1")) {
                        turnOffCh5();
                        listener.WriteData("C5 0\r\n");
                    }
                }
                return true;
            }
        });

        ch6.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ch6.setBackgroundDrawable(null);
                    if (ch6flag) {
                        turnOffCh6();
                        listener.WriteData("C6 0\r\n");
                    } else {
                        turnOnCh6();
                        listener.WriteData("C6 1\r\n");
                    }
                }
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {

                    if (ch6flag && _appPrefs.getCh6Func().equals("1")) {
                        turnOffCh6();
                        listener.WriteData("C6 0\r\n");
                    }
                }
                return true;
            }
        });

        ch7.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ch7.setBackgroundDrawable(null);
                    if (ch7flag) {
                        turnOffCh7();
                        listener.WriteData("C7 0\r\n");
                    } else {
                        turnOnCh7();
                        listener.WriteData("C7 1\r\n");
                    }
                }
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (ch7flag && _appPrefs.getCh7Func().equals("1")) {
                        turnOffCh7();
                        listener.WriteData("C7 0\r\n");
                    }
                }
                return true;
            }
        });

        ch8.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ch8.setBackgroundDrawable(null);
                    if (ch8flag) {
                        turnOffCh8();
                        listener.WriteData("C8 0\r\n");
                    } else {
                        turnOnCh8();
                        listener.WriteData("C8 1\r\n");
                    }
                }
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (ch8flag && _appPrefs.getCh8Func().equals("1")) {
                        turnOffCh8();
                        listener.WriteData("C8 0\r\n");
                    }
                }
                return true;
            }
        });

        ch9.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ch9.setBackgroundDrawable(null);
                    if (ch9flag) {
                        turnOffCh9();
                        listener.WriteData("C9 0\r\n");
                    } else {
                        turnOnCh9();
                        listener.WriteData("C9 1\r\n");
                    }
                }
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (ch9flag && _appPrefs.getCh9Func().equals("1")) {
                        turnOffCh9();
                        listener.WriteData("C9 0\r\n");
                    }
                }
                return true;
            }
        });

        // Channel 10 is sent to the device as channel "0"
        ch10.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ch10.setBackgroundDrawable(null);
                    if (ch10flag) {
                        turnOffCh10();
                        listener.WriteData("C0 0\r\n");
                    } else {
                        turnOnCh10();
                        listener.WriteData("C0 1\r\n");
                    }
                }
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // Same momentary test as the other channels, keyed on getCh10Func: with Func
                    // "1", a press and release send "C0 1\r\n" and then "C0 0\r\n".
                    if (ch10flag && _appPrefs.getCh10Func().equals("1")) {
                        turnOffCh10();
                        listener.WriteData("C0 0\r\n");
                    }
                }
                return true;
            }
        });

        // Runs after all ten buttons and _appPrefs are assigned, because each setImg method
        // dereferences both.
        LoadPrefs();

        return view;
    }

    /**
     * Sets the on bitmap and the flag together. It sends nothing itself, so the touch handler
     * pairs each call with the matching WriteData line.
     */
    public void turnOnCh1() {
        ch1.setBackgroundDrawable(new BitmapDrawable(getResources(), botonon));
        ch1flag = true;
    }

    /**
     * Mirror of turnOnCh1: it sets the off bitmap and clears the flag, again with no command sent.
     */
    public void turnOffCh1() {
        ch1.setBackgroundDrawable(new BitmapDrawable(getResources(), botonoff));
        ch1flag = false;
    }

    /**
     * The remaining turnOn and turnOff pairs follow channel 1 for their own button and flag. Each
     * needs onCreateView to have bound the button and decoded the bitmaps first.
     */
    public void turnOnCh2() {
        ch2.setBackgroundDrawable(new BitmapDrawable(getResources(), botonon));
        ch2flag = true;
    }

    public void turnOffCh2() {
        ch2.setBackgroundDrawable(new BitmapDrawable(getResources(), botonoff));
        ch2flag = false;
    }

    public void turnOnCh3() {
        ch3.setBackgroundDrawable(new BitmapDrawable(getResources(), botonon));
        ch3flag = true;
    }

    public void turnOffCh3() {
        ch3.setBackgroundDrawable(new BitmapDrawable(getResources(), botonoff));
        ch3flag = false;
    }

    public void turnOnCh4() {
        ch4.setBackgroundDrawable(new BitmapDrawable(getResources(), botonon));
        ch4flag = true;
    }

    public void turnOffCh4() {
        ch4.setBackgroundDrawable(new BitmapDrawable(getResources(), botonoff));
        ch4flag = false;
    }

    public void turnOnCh5() {
        ch5.setBackgroundDrawable(new BitmapDrawable(getResources(), botonon));
        ch5flag = true;
    }

    public void turnOffCh5() {
        ch5.setBackgroundDrawable(new BitmapDrawable(getResources(), botonoff));
        ch5flag = false;
    }

    public void turnOnCh6() {
        ch6.setBackgroundDrawable(new BitmapDrawable(getResources(), botonon));
        ch6flag = true;
    }

    public void turnOffCh6() {
        ch6.setBackgroundDrawable(new BitmapDrawable(getResources(), botonoff));
        ch6flag = false;
    }

    public void turnOnCh7() {
        ch7.setBackgroundDrawable(new BitmapDrawable(getResources(), botonon));
        ch7flag = true;
    }

    public void turnOffCh7() {
        ch7.setBackgroundDrawable(new BitmapDrawable(getResources(), botonoff));
        ch7flag = false;
    }

    public void turnOnCh8() {
        ch8.setBackgroundDrawable(new BitmapDrawable(getResources(), botonon));
        ch8flag = true;
    }

    public void turnOffCh8() {
        ch8.setBackgroundDrawable(new BitmapDrawable(getResources(), botonoff));
        ch8flag = false;
    }

    public void turnOnCh9() {
        ch9.setBackgroundDrawable(new BitmapDrawable(getResources(), botonon));
        ch9flag = true;
    }

    public void turnOffCh9() {
        ch9.setBackgroundDrawable(new BitmapDrawable(getResources(), botonoff));
        ch9flag = false;
    }

    /**
     * Channel 10's pair works like the others; the "C0" digit is chosen only in its touch handler.
     */
    public void turnOnCh10() {
        ch10.setBackgroundDrawable(new BitmapDrawable(getResources(), botonon));
        ch10flag = true;
    }

    public void turnOffCh10() {
        ch10.setBackgroundDrawable(new BitmapDrawable(getResources(), botonoff));
        ch10flag = false;
    }

    /**
     * Clears any icon, then looks the stored value up as a drawable named "asset" plus that value
     * in this app's package: a stored "7" loads the drawable named asset7. A stored "0" means no
     * icon, so the cleared image stays.
     */
    public void setCh1Img() {
        ch1.setImageDrawable(null);
        if (!_appPrefs.getCh1Img().equals("0")) {
            // getIdentifier returns 0 when no drawable has that name. The call also needs
            // getActivity() to be non-null, so this must run while the fragment is attached.
            int resImg = getResources().getIdentifier("asset" + _appPrefs.getCh1Img(), "drawable", getActivity().getPackageName());
            ch1.setImageResource(resImg);
        }
    }

    /**
     * Same lookup as setCh1Img, reading getCh2Img for the second button; setCh3Img to setCh10Img
     * repeat it for their own channels.
     */
    public void setCh2Img() {
        ch2.setImageDrawable(null);
        if (!_appPrefs.getCh2Img().equals("0")) {
            int resImg = getResources().getIdentifier("asset" + _appPrefs.getCh2Img(), "drawable", getActivity().getPackageName());
            ch2.setImageResource(resImg);
        }
    }

    public void setCh3Img() {
        ch3.setImageDrawable(null);
        if (!_appPrefs.getCh3Img().equals("0")) {
            int resImg = getResources().getIdentifier("asset" + _appPrefs.getCh3Img(), "drawable", getActivity().getPackageName());
            ch3.setImageResource(resImg);
        }
    }

    public void setCh4Img() {
        ch4.setImageDrawable(null);
        if (!_appPrefs.getCh4Img().equals("0")) {
            int resImg = getResources().getIdentifier("asset" + _appPrefs.getCh4Img(), "drawable", getActivity().getPackageName());
            ch4.setImageResource(resImg);
        }
    }

    public void setCh5Img() {
        ch5.setImageDrawable(null);
        if (!_appPrefs.getCh5Img().equals("0")) {
            int resImg = getResources().getIdentifier("asset" + _appPrefs.getCh5Img(), "drawable", getActivity().getPackageName());
            ch5.setImageResource(resImg);
        }
    }

    public void setCh6Img() {
        ch6.setImageDrawable(null);
        if (!_appPrefs.getCh6Img().equals("0")) {
            int resImg = getResources().getIdentifier("asset" + _appPrefs.getCh6Img(), "drawable", getActivity().getPackageName());
            ch6.setImageResource(resImg);
        }
    }

    public void setCh7Img() {
        ch7.setImageDrawable(null);
        if (!_appPrefs.getCh7Img().equals("0")) {
            int resImg = getResources().getIdentifier("asset" + _appPrefs.getCh7Img(), "drawable", getActivity().getPackageName());
            ch7.setImageResource(resImg);
        }
    }

    public void setCh8Img() {
        ch8.setImageDrawable(null);
        if (!_appPrefs.getCh8Img().equals("0")) {
            int resImg = getResources().getIdentifier("asset" + _appPrefs.getCh8Img(), "drawable", getActivity().getPackageName());
            ch8.setImageResource(resImg);
        }
    }

    public void setCh9Img() {
        ch9.setImageDrawable(null);
        if (!_appPrefs.getCh9Img().equals("0")) {
            int resImg = getResources().getIdentifier("asset" + _appPrefs.getCh9Img(), "drawable", getActivity().getPackageName());
            ch9.setImageResource(resImg);
        }
    }

    public void setCh10Img() {
        ch10.setImageDrawable(null);
        if (!_appPrefs.getCh10Img().equals("0")) {
            int resImg = getResources().getIdentifier("asset" + _appPrefs.getCh10Img(), "drawable", getActivity().getPackageName());
            ch10.setImageResource(resImg);
        }
    }

    /**
     * Re-reads all ten icon settings in channel order. It changes only the button images, never
     * the flags or backgrounds, so calling it again refreshes the icons without switching any
     * channel or sending a command.
     */
    public void LoadPrefs() {
        setCh1Img();
        setCh2Img();
        setCh3Img();
        setCh4Img();
        setCh5Img();
        setCh6Img();
        setCh7Img();
        setCh8Img();
        setCh9Img();
        setCh10Img();
    }

}
