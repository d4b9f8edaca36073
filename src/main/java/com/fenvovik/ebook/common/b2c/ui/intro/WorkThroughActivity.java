/*
 * Shows a five-page walkthrough in a ViewPager, with one image per page taken from work_01 to
 * work_05. The start button is made visible whenever the last page is selected and hidden on any
 * other page. ViewPager does not report the first page as selected, so the button's state at
 * launch comes from the layout. Pressing the start button, or tapping the image on the last page,
 * sets RESULT_OK and finishes. The pager adapter builds each page on demand and removes it when
 * the pager discards it.
 */
package com.fenvovik.ebook.common.b2c.ui.intro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.ui.framework.BaseAppCompatActivity;

import androidx.core.content.ContextCompat;

/*
 * 이용 방법 안내 화면
 */
public class WorkThroughActivity extends BaseAppCompatActivity {
	
	private Button 					startButton;
	private ViewPager				viewPager;
	
	private IntroPagerAdapter 		pagerAdapter;
	
	/**
	 * Called from onCreate after setContentView, because the lookups below need the inflated
	 * layout.
	 */
	private void initViews(){
		
		this.viewPager = (ViewPager)findViewById(R.id.viewPager);
		this.startButton = (Button)findViewById(R.id.btnStart);
		this.startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				setResult(RESULT_OK);
				finish();
			}
		});
		
		// The adapter keeps the activity's inflater and uses it for every page.
		pagerAdapter = new IntroPagerAdapter(getLayoutInflater());
		this.viewPager.setAdapter(pagerAdapter);
		
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
			
			@Override
			public void onPageSelected(int position) {
				//마지막 페이지일 경우, 시작하기 버튼 노출
				if(position == 4){
					startButton.setVisibility(View.VISIBLE);
				}else{
					startButton.setVisibility(View.GONE);
				}
				
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work_through);
		
		this.initViews();
	}
	
	public class IntroPagerAdapter extends androidx.viewpager.widget.PagerAdapter{
        LayoutInflater inflater;

        public IntroPagerAdapter(LayoutInflater inflater){
            this.inflater = inflater;
        }

        @Override
        public int getCount() {
            // The fixed count matches the five image branches in instantiateItem; positions above
            // 4 would get an inflated page with no image set.
            return 5;
        }

        @Override
        public boolean isViewFromObject(View v, Object obj) {
            // Each page's key object is its own root view, as returned by instantiateItem.
            return v == obj;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view that ViewPager no longer keeps around the current position.
            container.removeView((View)object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Inflated with no parent, so the view is attached by hand to the container further
            // down.
            View view = inflater.inflate(R.layout.view_work_child, null);
            ImageView imageView = (ImageView)view.findViewById(R.id.img_work_child);
            if(position == 0){
            	imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.work_01));
            }else if(position == 1){
            	imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.work_02));
            }else if(position == 2){
            	imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.work_03));
            }else if(position == 3){
            	imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.work_04));
            }else if(position == 4){
            	imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.work_05));
            	// Only the last page's image ends the walkthrough, as a second way out besides the
            	// start button.
            	imageView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						setResult(RESULT_OK);
						finish();
					}
				});
            }
            
            // The view has to be in the container before it is returned, because ViewPager matches
            // it against this returned object.
            container.addView(view);

            return view;
        }
    }

}
