/*
 * Shows a selectable grid of image buttons, one for each drawable named ic_asset1, ic_asset2 and
 * so on, and returns the chosen button's number to the activity that started it. onCreate decodes
 * the on and off background bitmaps, builds rows of up to four ImageButtons whose view ids are the
 * asset numbers, then wires OK and Cancel. A click first resets the lit button through checkState
 * and then marks the clicked one, so at most one is on. Its id lands in selected, which OK sends
 * back as the "button" extra with RESULT_OK.
 */
package xyz.dranolor.opticontrol;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.Toast;

public class ConfigBotons extends AppCompatActivity {

    /**
     * Zero means nothing is chosen; button ids start at 1, so any real selection is nonzero.
     */
    private int selected=0;
    private TableLayout table;
    private Bitmap botonon, botonoff;
    private Button ok,cancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_change_boton);
        botonon = BitmapFactory.decodeResource(getResources(),R.drawable.botonon);
        botonoff = BitmapFactory.decodeResource(getResources(),R.drawable.botonoff);
        table=(TableLayout)findViewById(R.id.table);
        boolean imgLeft=true;
        // k is the running asset number across all rows and becomes each button's id, so button 7
        // shows ic_asset7.
        int k=1;
        // Fill rows of four buttons until no further ic_assetN drawable exists
        while (imgLeft){

            for (int i=1;i<=5;i++){
                TableRow row=new TableRow(this);

                TableLayout.LayoutParams tableRowParams=
                        new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,TableLayout.LayoutParams.WRAP_CONTENT);
                int leftMargin=0;
                int topMargin=20;
                tableRowParams.setMargins(leftMargin, topMargin, 0, 0);
                row.setLayoutParams(tableRowParams);
                row.setGravity(Gravity.CENTER_HORIZONTAL);

                for(int j=1;j<=4;j++){

                    // getIdentifier returns 0 when no drawable of that name exists, which stops
                    // adding buttons to this row and clears imgLeft so the while loop ends after
                    // the current pass.
                    int drawableResourceId = this.getResources().getIdentifier("ic_asset"+k , "drawable", this.getPackageName());
                    if (drawableResourceId==0){
                        imgLeft=false;
                        break;
                    }

                    final ImageButton button=new ImageButton(this);
                    button.setBackground(new BitmapDrawable(getResources(),botonoff));
                    button.setImageResource(drawableResourceId);
                    TableRow.LayoutParams buttonslayoutparams=
                            new TableRow.LayoutParams(140,140);
                    buttonslayoutparams.setMargins(10,0,10,0);
                    button.setLayoutParams(buttonslayoutparams);
                    button.setId(k);
                    button.setTag("off"); //Switch on/off State
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            // Clicking the button that is already on leaves it on: checkState sets
                            // it back to "off", so the branch below turns it on again and records
                            // the same id.
                            checkState();
                            if(button.getTag().equals("off")){
                                button.setBackground(null);
                                button.setBackground(new BitmapDrawable(getResources(),botonon));
                                button.setTag("on");
                                selected=button.getId();
                                showMessage(Integer.toString(selected));
                            }
                        }
                    });
                    row.addView(button);
                    Log.d("BMT",Integer.toString(button.getId()));
                    k++;
                }
                table.addView(row,tableRowParams);
            }
        }
        ok=(Button)findViewById(R.id.bcok);
        cancel=(Button)findViewById(R.id.bccancel);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selected==0){
                    showMessage("Please select a button.");
                }else{
                    Bundle b = new Bundle();
                    Intent result = new Intent();
                    // The id travels as a string; selecting the third button yields the extra
                    // "button" = "3".
                    b.putString ("button",String.valueOf(selected));
                    result.putExtras(b);
                    setResult(RESULT_OK,result);
                    finish();
                }
            }
        });
    }
    /**
     * Walks every TableRow and returns a button tagged "on" to the off look. The break stops
     * scanning a row after its first match, which is enough because clicks keep at most one button
     * on. Each child is cast straight to ImageButton, so rows must hold nothing else.
     */
    private void checkState() {
        for (int i=0;i<table.getChildCount();i++) {
            View child = table.getChildAt(i);
            if (child instanceof TableRow) {
                TableRow row = (TableRow) child;
                for (int x=0;x<row.getChildCount();x++){
                    View view=row.getChildAt(x);
                    ImageButton temp=(ImageButton) view;
                    if(temp.getTag().equals("on")){
                        temp.setTag("off");
                        temp.setBackground(null);
                        temp.setBackground(new BitmapDrawable(getResources(),botonoff));
                        break;
                    }
                }
            }
        }
    }
    private void showMessage(String msg){
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
