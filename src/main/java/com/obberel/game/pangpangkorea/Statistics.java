/*
 * Shows the player's stored totals and best scores and routes each button: the left button uploads
 * the best scores, the name button edits the username, the four score buttons open a ranking
 * screen, and the rest show update notes, send email or open a web page. Uploading follows
 * BaseFrame's request cycle: buildRequest fills the shared request fields, startRequestThread runs
 * them, and the result returns through onRequestDone or onRequestFailed, each showing a toast.
 * Names and scores live on the shared app object, not in this activity.
 */
package com.obberel.game.pangpangkorea;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class Statistics extends BaseFrame {

    /**
     * Package-visible so NameDialogOkListener can set the shown name after saving it.
     */
    TextView nameView;
    private TextView totalGamesView;
    private TextView totalRoundsView;
    private TextView maxRoundsChallengeView;
    private TextView maxCombosChallengeView;
    private TextView maxRoundsSurvivalView;
    private TextView maxCombosSurvivalView;
	private TextView versionView;
    
    private Button nameButton;
    private Button maxRoundsChallengeButton;
    private Button maxCombosChallengeButton;
    private Button maxRoundsSurvivalButton;
    private Button maxCombosSurvivalButton;
    private Button updateHistoryButton;
    private Button goBlogButton;
    private Button sendEmailButton;
    private Button moreGamesButton;
    
    /**
     * Built once in onCreate and reused for every upload result.
     */
    private Toast uploadOkToast;
    private Toast serverErrorToast;

    @Override
    public final void buildRequest () {
 
    	// A requestKind of 0 marks this run as an upload; UploadStatusThread and ProgressHandler
    	// read it to pick the failure test and the progress message.
    	app.requestKind = 0;
    	    	    	
       	// Parameters are appended in a fixed order: Android id, encoded name, country code,
       	// version tag, then the four best values; e.g. best challenge rounds 12 gives "&mrc=12".
       	app.requestUrl = "http://ranking.example/game/insert.php?aid=";
    	app.requestUrl += app.getAndroidId();
    	app.requestUrl += "&name=";
    	// The name goes through encodeUsername, while the numbers below are appended as plain
    	// decimal text by string concatenation.
    	app.requestUrl += app.encodeUsername();
    	app.requestUrl += "&lo=";
    	app.requestUrl += app.getCountryCode();
    	app.requestUrl += "&pay=";    	
        app.requestUrl += app.getVersionTag();      
	    app.requestUrl += "&mrc=";
        app.requestUrl += app.maxRoundsChallenge;
		app.requestUrl += "&mcc=";
        app.requestUrl += app.maxCombosChallenge;
        app.requestUrl += "&mrs=";
        app.requestUrl += app.maxRoundsSurvival;
		app.requestUrl += "&mcs=";
        app.requestUrl += app.maxCombosSurvival; 
    }

    /**
     * Called after a successful upload; it only shows a toast and leaves the stored values
     * unchanged.
     */
    @Override
    public final void onRequestDone () {
        uploadOkToast.show();
    }

    /**
     * Called when the upload fails; only the error toast is shown and nothing is retried.
     */
    @Override
    public final void onRequestFailed () {
       serverErrorToast.show();
    }

    @Override
    public void onClick(View v) {

        // Dispatches on the clicked view's id; ids not listed here do nothing.
        switch (v.getId()) {
            case R.id.buttonLeft:
                buildRequest();
                // The request string must be rebuilt before the thread starts, since the thread
                // reads app.requestUrl.
                app.startRequestThread(handler, this);
                break;
            case R.id.buttonRight:
                finish();
                break;
            case R.id.buttonName:
                // The dialog is prefilled with the current username; its OK listener writes the
                // result back into app and nameView, its cancel listener keeps the old name.
                final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setTitle(R.string.dialogTitleEYN);
             
                LayoutInflater inflater = LayoutInflater.from(this);
                View view = inflater.inflate(R.layout.dialog_name, null);
                final EditText inputName = (EditText) view.findViewById(R.id.username_edit);
                inputName.setText(app.username);
                dialog.setView(view); 
               
                dialog.setPositiveButton(R.string.buttonOk, new NameDialogOkListener(this, inputName));
                dialog.setNegativeButton(R.string.buttonCancel, new NameDialogCancelListener(this));
                dialog.create();
                // Showing is posted through runOnUiThread; since onClick already runs on the UI
                // thread, the Runnable runs right away.
                runOnUiThread(new StatisticsDialogShow(this, dialog));
                break;
            case R.id.buttonMaxRoundsChallenge:
            case R.id.buttonMaxCombosChallenge:
            case R.id.buttonMaxRoundsSurvival:
            case R.id.buttonMaxCombosSurvival:
                
            	// All four score buttons share this branch; the clicked button's own id is passed
            	// as the ks_type_ranking extra, which carries the choice to the ranking screen.
            	final int rankType = v.getId();
            	Intent rankIntent = app.createIntent(3, this, null, 0, 0);
            	rankIntent.putExtra("ks_type_ranking", rankType);
            	startActivity(rankIntent);            	             	
            	break;
            case R.id.buttonUpdateHistory:	
            	
            	// The update notes go in a plain white 15sp TextView used as the dialog body; the
            	// confirm button has no listener, so it only closes the dialog.
            	TextView tipMessage = new TextView(this);
            	tipMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            	tipMessage.setTextColor(Color.WHITE);
            	tipMessage.setText(R.string.updateString);           	
            	
            	final AlertDialog.Builder updateDialog = new AlertDialog.Builder(this);                         
            	updateDialog.setTitle(R.string.updateTitle)
            		.setView(tipMessage)
            		.setPositiveButton(R.string.updateConfirm, null)
            		.show();
                      	
            	break;
            case R.id.buttonSendEmail:
                final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.addCategory(Intent.CATEGORY_DEFAULT);
                emailIntent.setType("text/plain");	               
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.statEmailSubject));
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,  new String[]{ getString(R.string.obberelEmail)});
                // The later message/rfc822 type replaces text/plain; the chooser lets the user
                // pick the sending app.
                emailIntent.setType("message/rfc822");
	                  // Dialog을 포함하여 실행 하기
	            startActivity(Intent.createChooser(emailIntent,"Send Message"));
                break;
            case R.id.buttonMoreGames:
            	// The market and blog buttons each open a URI from string resources with
            	// ACTION_VIEW.
            	final Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            	marketIntent.setData(Uri.parse(getString(R.string.obberelMarket)));
            	startActivity(marketIntent);       	
            	break;
            case R.id.buttonGoBlog:
            	final Intent blogIntent = new Intent(Intent.ACTION_VIEW);
            	blogIntent.setData(Uri.parse(getString(R.string.obberelBlog)));
            	startActivity(blogIntent);       	
            	break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The lookups below find views only once a layout holding them is set, so they must follow
        // super.onCreate.
        super.onCreate(savedInstanceState);
        
        nameView = (TextView)findViewById(R.id.yourName);
        totalGamesView = (TextView)findViewById(R.id.totalGames);
        totalRoundsView = (TextView)findViewById(R.id.totalRounds);
        maxRoundsChallengeView = (TextView)findViewById(R.id.maxRoundsChallenge);
        maxCombosChallengeView = (TextView)findViewById(R.id.maxCombosChallenge);
        maxRoundsSurvivalView = (TextView)findViewById(R.id.maxRoundsSurvival);
        maxCombosSurvivalView = (TextView)findViewById(R.id.maxCombosSurvival);
        versionView = (TextView)findViewById(R.id.statNowVersion);
        
        nameButton = (Button)findViewById(R.id.buttonName);
        maxRoundsChallengeButton = (Button)findViewById(R.id.buttonMaxRoundsChallenge);
        maxCombosChallengeButton = (Button)findViewById(R.id.buttonMaxCombosChallenge);
        maxRoundsSurvivalButton = (Button)findViewById(R.id.buttonMaxRoundsSurvival);
        maxCombosSurvivalButton = (Button)findViewById(R.id.buttonMaxCombosSurvival);
        updateHistoryButton = (Button)findViewById(R.id.buttonUpdateHistory);
        goBlogButton = (Button)findViewById(R.id.buttonGoBlog);
        sendEmailButton = (Button)findViewById(R.id.buttonSendEmail);
        moreGamesButton = (Button)findViewById(R.id.buttonMoreGames);
        
        // Each of these buttons sends clicks to this activity's onClick, which switches on the
        // view id.
        nameButton.setOnClickListener(this);
        maxRoundsChallengeButton.setOnClickListener(this);
        maxCombosChallengeButton.setOnClickListener(this);
        maxRoundsSurvivalButton.setOnClickListener(this);
        maxCombosSurvivalButton.setOnClickListener(this);
        updateHistoryButton.setOnClickListener(this);
        goBlogButton.setOnClickListener(this);
        sendEmailButton.setOnClickListener(this);
        moreGamesButton.setOnClickListener(this);    

        nameView.setText(app.username);
        // Counts are shown as plain decimal text; String.format uses the default locale.
        totalGamesView.setText(String.format("%d", app.totalGames));
        totalRoundsView.setText(String.format("%d", app.totalRounds));
        maxRoundsChallengeView.setText(String.format("%d", app.maxRoundsChallenge));
        maxCombosChallengeView.setText(String.format("%d", app.maxCombosChallenge));
        maxRoundsSurvivalView.setText(String.format("%d", app.maxRoundsSurvival));
        maxCombosSurvivalView.setText(String.format("%d", app.maxCombosSurvival));
        
        // versionNo starts at "0" so the label still shows a value if the package lookup throws.
        String versionNo = "0";
        try {
            versionNo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        } catch(Exception e) {
           
        }
        versionView.setText(versionNo);          
        
        // 표시할 텍스트 만들기
        // A duration of 200 is neither LENGTH_SHORT (0) nor LENGTH_LONG (1); how Toast treats
        // other values is up to the platform.
        uploadOkToast = Toast.makeText(this, getString(R.string.textMsgUploadOk), 200);
        uploadOkToast.setGravity(Gravity.CENTER, 0, 0);     
        serverErrorToast = Toast.makeText(this, getString(R.string.textMsgServerError), 200);
        serverErrorToast.setGravity(Gravity.CENTER, 0, 0);         

    }
}
