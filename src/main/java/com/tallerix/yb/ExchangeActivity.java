/*
 * Shows a menu screen whose tappable regions each lead to another screen. onCreate binds eight
 * regions from the exchange layout to one shared click listener, which tells them apart by
 * comparing the clicked view with the stored fields. The answer, question and feedback screens
 * open on top of this one, so Back returns here. The search, lottery, event and play screens
 * replace it, and the news region only closes it.
 */
package com.tallerix.yb;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class ExchangeActivity extends Activity {
    private RelativeLayout answerLayout;
    private RelativeLayout questionLayout;
    private RelativeLayout feedbackLayout;
    private LinearLayout seachLayout;
    private LinearLayout newsLayout;
    private LinearLayout lotteryLayout;
    private LinearLayout eventLayout;
    private LinearLayout exchangeLayout;
    private LinearLayout playLayout;


    @Override
    public void onCreate(Bundle savedInstanceState) {       
        super.onCreate(savedInstanceState);
		setContentView(R.layout.exchange);
		
        // Each region must be found and bound here before any click can arrive, because the
        // listener compares against these fields; every id used below must exist in the exchange
        // layout.
        answerLayout = (RelativeLayout)findViewById(R.id.answerLay);
        answerLayout.setOnClickListener(onClick);
        
        questionLayout = (RelativeLayout)findViewById(R.id.questionLay);
        questionLayout.setOnClickListener(onClick);
        
        feedbackLayout = (RelativeLayout)findViewById(R.id.feedbackLay);
        feedbackLayout.setOnClickListener(onClick);
        
        newsLayout=(LinearLayout)findViewById(R.id.newsLayout);
        newsLayout.setOnClickListener(onClick);
        
        seachLayout=(LinearLayout)findViewById(R.id.seachLayout);
        seachLayout.setOnClickListener(onClick);
        
        lotteryLayout=(LinearLayout)findViewById(R.id.lotteryLayout);
        lotteryLayout.setOnClickListener(onClick);  
        
        eventLayout=(LinearLayout)findViewById(R.id.eventLayout);
        eventLayout.setOnClickListener(onClick);
        
        playLayout=(LinearLayout)findViewById(R.id.playLayout);
        playLayout.setOnClickListener(onClick);
    }

    
    private View.OnTouchListener onMenuTouch = new View.OnTouchListener() {
        public boolean onTouch(View view, MotionEvent ev) {            
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                	view.setBackgroundColor(Color.RED);
                	break;
                case MotionEvent.ACTION_UP:
                	view.setBackgroundColor(Color.WHITE);
                	break;
            }
            return false;      
        }
    }; 
    
    private View.OnClickListener onClick = new View.OnClickListener() {
        public void onClick(View v) {
        	Intent intent = new Intent();
        	// Matching is by object identity, so only the exact views stored in onCreate are
        	// recognised; a click from any other view falls through every branch and does nothing.
        	if(v==newsLayout){
                // Closing without starting anything returns to whichever screen opened this one.
                ExchangeActivity.this.finish();
           }else if(v==answerLayout){
            	// This activity stays underneath, so Back from the answer screen comes back here.
            	intent.setClass(ExchangeActivity.this, AnswerActivity.class);
            	ExchangeActivity.this.startActivity(intent);
            }else if(v==questionLayout){
            	intent.setClass(ExchangeActivity.this, QuestionActivity.class);                
            	ExchangeActivity.this.startActivity(intent);
            }else if(v==feedbackLayout){
            	intent.setClass(ExchangeActivity.this, FeedbackActivity.class);             
            	ExchangeActivity.this.startActivity(intent);                    
            }else if (v == seachLayout) {  
            	intent.setClass(ExchangeActivity.this, SearchActivity.class);             
            	ExchangeActivity.this.startActivity(intent);  
            	// Finishing right after the start removes this menu from the back stack, so Back
            	// from the search screen skips it; the lottery, event and play branches below do
            	// the same.
            	ExchangeActivity.this.finish();  
            } else if (v == lotteryLayout) {
            	intent.setClass(ExchangeActivity.this, LotteryActivity.class);                
            	ExchangeActivity.this.startActivity(intent);
            	ExchangeActivity.this.finish();
            } else if (v == eventLayout) {
            	intent.setClass(ExchangeActivity.this, EventActivity.class);             
            	ExchangeActivity.this.startActivity(intent);
            	ExchangeActivity.this.finish();
            } else if (v == playLayout) {
            	intent.setClass(ExchangeActivity.this, PlayActivity.class);             
            	ExchangeActivity.this.startActivity(intent);
            	ExchangeActivity.this.finish();
            }
        }
    };
}
