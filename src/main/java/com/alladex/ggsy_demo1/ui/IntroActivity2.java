/*
 * Runs a four-page swipe-through introduction: the pages are inflated into a ViewPager, while a
 * shared main image, two caption TextViews and a row of indicator dots sit outside the pager and
 * are re-animated on every page change. onPageSelected starts each transition. Later steps are
 * chained through AnimationListener end callbacks or through java.util.Timer tasks that post
 * numbered messages to mHandler, which runs the matching dongHua case on the UI thread. While
 * position 1 is showing, a background thread keeps posting to mhHandler2 to fade four page-2
 * images in and out. currentPage and currentFalge let callbacks tell which page is showing and
 * which one was just left, and the button on the last page opens LoginActivity and closes this
 * screen.
 */
package com.alladex.ggsy_demo1.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alladex.ggsy_demo1.adapter.BasePagerAdapter;
import com.alladex.ggsy_demo1.view.Rotate3dAnimation;
import com.gjsy.weishoot.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Silences deprecation warnings, such as the one for ViewPager.setOnPageChangeListener used in
 * onCreate.
 */
@SuppressWarnings("deprecation")
public class IntroActivity2 extends Activity implements OnPageChangeListener {

	/**
	 * Pager pages in position order 0 to 3. initID fills this list and onCreate hands it to the
	 * adapter, so it has to be complete before the adapter is built.
	 */
	private ArrayList<View> views;
	private BasePagerAdapter pagerAdapter;

	/**
	 * These views live inside the inflated position-0 page. dongHua(1) fades them out and swaps in
	 * the shared mainImage, which sits outside the pager.
	 */
	private ImageView page1_image;
	private TextView page1_title, page1_content;

	// 页面2
	private ImageView page2_image1, page2_image2, page2_image3, page2_image4;
	// 页面4
	private ImageView page4_quan1, page4_quan2, page4_wei;
	/**
	 * These page-4 elements stay GONE until dongHua(32) and dongHua(36) reveal them. Positions 2
	 * and 3 hide them again, so the reveal replays on every visit to the last page.
	 */
	private RelativeLayout Page4_weizi, page4_btn;

	// 主页面
	private ImageView mainImage;
	/**
	 * Shared captions for all pages. A transition usually slides the old caption out, hides it and
	 * sets the next page's text in an end callback, then slides it back in.
	 */
	private TextView main_text3, main_text4;
	private ImageView main_quanzi;

	/**
	 * introImage1 to introImage4 are the page dots. The dot at the selected position gets
	 * pageintro_t and the other three get pageintro_f.
	 */
	private LinearLayout indicatorLayout;
	private ImageView introImage1, introImage2, introImage3, introImage4;
	private ViewPager viewPager2;
	/**
	 * Set at the start of onPageSelected and read by animation end callbacks to check whether the
	 * user is still on the page that started them.
	 */
	private int currentPage = 0;
	/**
	 * currentFalge is written at the end of onPageSelected, so during that call it still holds the
	 * position being left. page2Falge is 0 when position 1 is entered from position 0 and 3
	 * otherwise; dongHua cases 4, 5 and 9 use it to choose left- or right-hand slide animations.
	 */
	private int page2Falge = 0, page3Falge = 1, currentFalge = 0;

	/**
	 * True only while page 1 is selected and the screen is not destroyed. The page2Start loop
	 * reads it at the top of each cycle, so a cycle already under way (up to 9 s) still finishes
	 * after the page is left.
	 */
	private boolean page2_xianshiFalge = false;
	/**
	 * Null until dongHua(9) creates and starts the loop thread for the first time.
	 */
	page2Start page2Start;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setContentView must come before initView, because initView looks its views up in this
		// layout.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.intro_layout2);
		initID();
		initView();

		// The adapter receives the four pages that initID has just inflated, so initID must run
		// first.
		pagerAdapter = new BasePagerAdapter(views);
		viewPager2.setAdapter(pagerAdapter);
		viewPager2.setOnPageChangeListener(this);

		// 进入页面初始化
		Timer timer = new Timer();
		// After 2000 ms this task starts the position-0 sequence: message 1 runs dongHua(1), which
		// leads to message 2 and then to message 3, the rotation. The task runs on the Timer's own
		// thread, so it only posts to mHandler and never touches views itself.
		TimerTask task = new TimerTask() {
			public void run() {
				mHandler.sendEmptyMessage(1);
			}
		};
		timer.schedule(task, 2000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 离开引导页时结束页面2的圈子循环
		page2_xianshiFalge = false;
	}

	/**
	 * Looks up the views that sit outside the pager. The first dot starts selected because the
	 * pager opens at position 0.
	 */
	private void initView() {
		viewPager2 = (ViewPager) findViewById(R.id.intro2_viewpage);

		indicatorLayout = (LinearLayout) findViewById(R.id.intro2_indicator);
		// Hidden until dongHua(1) shows the dots, after the 2000 ms opening delay.
		indicatorLayout.setVisibility(View.GONE);
		introImage1 = (ImageView) findViewById(R.id.intro2_image1);
		introImage2 = (ImageView) findViewById(R.id.intro2_image2);
		introImage3 = (ImageView) findViewById(R.id.intro2_image3);
		introImage4 = (ImageView) findViewById(R.id.intro2_image4);
		introImage1.setBackgroundResource(R.drawable.pageintro_t);
		introImage2.setBackgroundResource(R.drawable.pageintro_f);
		introImage3.setBackgroundResource(R.drawable.pageintro_f);
		introImage4.setBackgroundResource(R.drawable.pageintro_f);

		mainImage = (ImageView) findViewById(R.id.main_cream);

		main_text3 = (TextView) findViewById(R.id.main_text3);
		main_text4 = (TextView) findViewById(R.id.main_text4);
		main_quanzi = (ImageView) findViewById(R.id.main_quanzi);
	}

	/**
	 * Inflates the four pager pages with the application context and no parent, then adds them in
	 * position order. References to their child views are kept so that onPageSelected and the
	 * dongHua cases can animate them later.
	 */
	private void initID() {
		views = new ArrayList<View>();

		// 页面1
		View view1 = LinearLayout.inflate(getApplicationContext(), R.layout.pageview1, null);
		page1_image = (ImageView) view1.findViewById(R.id.page1_cream);
		page1_title = (TextView) view1.findViewById(R.id.page1_text);
		page1_content = (TextView) view1.findViewById(R.id.page1_text2);
		views.add(view1);

		// 页面2
		View view2 = LinearLayout.inflate(getApplicationContext(), R.layout.pageview2, null);
		page2_image1 = (ImageView) view2.findViewById(R.id.page2_quanzi1);
		page2_image2 = (ImageView) view2.findViewById(R.id.page2_quanzi2);
		page2_image3 = (ImageView) view2.findViewById(R.id.page2_quanzi3);
		page2_image4 = (ImageView) view2.findViewById(R.id.page2_quanzi4);
		views.add(view2);

		// 页面3
		View view3 = LinearLayout.inflate(getApplicationContext(), R.layout.pageview3, null);
		views.add(view3);

		// 页面4
		View view4 = LinearLayout.inflate(getApplicationContext(), R.layout.pageview4, null);
		page4_quan1 = (ImageView) view4.findViewById(R.id.page4_quan1);
		page4_quan2 = (ImageView) view4.findViewById(R.id.page4_quan2);
		page4_wei = (ImageView) view4.findViewById(R.id.page4_wei);
		Page4_weizi = (RelativeLayout) view4.findViewById(R.id.page4_rela_wenzi);
		page4_btn = (RelativeLayout) view4.findViewById(R.id.page4_btn);
		// Opens the login screen. finish() then removes this activity from the back stack, so
		// pressing Back there does not return to the intro.
		page4_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(), LoginActivity.class));
				finish();
			}
		});

		views.add(view4);
	}

	/**
	 * Only onPageSelected does any work. This method and onPageScrolled are left empty to satisfy
	 * OnPageChangeListener.
	 */
	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	// 页面切换，动画播放
	@Override
	public void onPageSelected(int position) {

		// Updated before any animation starts, so end callbacks from animations started earlier
		// already see the new page.
		currentPage = position;

		// Each case resets the dots and starts the entry transition for that position. The
		// direction tests compare position with currentFalge, which still holds the page being
		// left.
		switch (position) {

		// 页面1
		case 0:
			introImage1.setBackgroundResource(R.drawable.pageintro_t);
			introImage2.setBackgroundResource(R.drawable.pageintro_f);
			introImage3.setBackgroundResource(R.drawable.pageintro_f);
			introImage4.setBackgroundResource(R.drawable.pageintro_f);

			// Hides the position-0 texts that dongHua(1) faded out, and clears the loop flag in
			// case the user arrives here from position 1.
			page1_title.setVisibility(View.GONE);
			page1_content.setVisibility(View.GONE);
			page2_xianshiFalge = false;

			// The caption slides out, then is hidden and given the position-0 text. The 400 ms
			// timer posts message 7, and dongHua(7) completes the return to position 0.
			Animation main_left0 = AnimationUtils.loadAnimation(getApplicationContext(),
					R.anim.intro_push_right_in);
			main_text3.startAnimation(main_left0);
			main_left0.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					main_text3.setVisibility(View.GONE);
					main_text3.setText("用手机创造价值");
				}
			});

			Timer timer_p1 = new Timer();
			TimerTask task_p1 = new TimerTask() {
				public void run() {
					mHandler.sendEmptyMessage(7);
				}
			};
			timer_p1.schedule(task_p1, 400);
			break;

		// 页面2
		case 1:

			// The flag is set here, but the loop thread that reads it is only started later, in
			// dongHua(9).
			page2_xianshiFalge = true;

			introImage1.setBackgroundResource(R.drawable.pageintro_f);
			introImage2.setBackgroundResource(R.drawable.pageintro_t);
			introImage3.setBackgroundResource(R.drawable.pageintro_f);
			introImage4.setBackgroundResource(R.drawable.pageintro_f);

			Animation main_left;

			// This test is true only when currentFalge is 0. Swiping from 0 to 1 gives 1 - 0 = 1,
			// so left_out is used and page2Falge becomes 0. Coming back from 2 gives 1 - 2 = -1,
			// so the else branch uses right_in and sets page2Falge to 3.
			if ((1 - currentFalge) == 1) {
				main_left = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.intro_push_left_out);
				page2Falge = 0;
			} else {
				page2Falge = 3;
				main_left = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.intro_push_right_in);
			}

			main_text3.startAnimation(main_left);
			main_left.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					main_text3.setVisibility(View.GONE);
					main_text3.setText("随心·随时·随地");
				}
			});

			// Continues the chain: message 4 runs dongHua(4), which schedules message 5, and that
			// in turn schedules message 9.
			Timer timer = new Timer();
			TimerTask task = new TimerTask() {
				public void run() {
					mHandler.sendEmptyMessage(4);
				}
			};
			timer.schedule(task, 400);
			break;

		// 页面3
		case 2:
			// Leaving position 1 for position 2 clears the loop flag, so the background loop stops
			// after its current cycle.
			page2_xianshiFalge = false;
			introImage1.setBackgroundResource(R.drawable.pageintro_f);
			introImage2.setBackgroundResource(R.drawable.pageintro_f);
			introImage3.setBackgroundResource(R.drawable.pageintro_t);
			introImage4.setBackgroundResource(R.drawable.pageintro_f);

			// Re-hides the page-4 elements so that the reveal in dongHua(32) starts from an empty
			// page the next time position 3 is selected.
			page4_quan1.setVisibility(View.GONE);
			page4_quan2.setVisibility(View.GONE);
			page4_wei.setVisibility(View.GONE);
			Page4_weizi.setVisibility(View.GONE);
			page4_btn.setVisibility(View.GONE);

			// This test is true only when arriving from position 1, since 2 - 1 = 1. Coming back
			// from position 3 gives 2 - 3 = -1, so message 24 runs instead and redisplays the
			// mainImage, main_quanzi and captions that position 3 hid.
			if ((2 - currentFalge) == 1) {

				Animation main_left1 = AnimationUtils.loadAnimation(getApplicationContext(),
						R.anim.intro_push_left_out);
				main_text3.startAnimation(main_left1);
				main_left1.setAnimationListener(new AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						main_text3.setVisibility(View.GONE);
						main_text3.setText("即可享受拍摄的乐趣");
					}
				});

				Timer timer2 = new Timer();
				TimerTask task2 = new TimerTask() {
					public void run() {
						mHandler.sendEmptyMessage(22);
					}
				};
				timer2.schedule(task2, 400);
			} else {
				// Even though this is posted from the UI thread, the message is queued.
				// dongHua(24) therefore runs after onPageSelected has returned and currentFalge
				// has been updated.
				mHandler.sendEmptyMessage(24);
			}

			break;

		// 页面4
		case 3:
			introImage1.setBackgroundResource(R.drawable.pageintro_f);
			introImage2.setBackgroundResource(R.drawable.pageintro_f);
			introImage3.setBackgroundResource(R.drawable.pageintro_f);
			introImage4.setBackgroundResource(R.drawable.pageintro_t);

			// Hides both captions and every page-4 element first, so dongHua(32) and dongHua(36)
			// can reveal the last page in order.
			main_text3.setVisibility(View.GONE);
			main_text4.setVisibility(View.GONE);
			page4_quan1.setVisibility(View.GONE);
			page4_quan2.setVisibility(View.GONE);
			page4_wei.setVisibility(View.GONE);
			Page4_weizi.setVisibility(View.GONE);
			page4_btn.setVisibility(View.GONE);

			Animation main_page3 = AnimationUtils.loadAnimation(getApplicationContext(),
					R.anim.intro_set_scal_dissmis);
			mainImage.startAnimation(main_page3);

			mainImage.setVisibility(View.GONE);

			Animation main_left3 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.intro_push_left_out);
			main_text3.startAnimation(main_left3);

			main_text3.setVisibility(View.GONE);

			// After 400 ms message 32 posts, and dongHua(32) starts the page-4 reveal, which ends
			// with message 36.
			Timer time_4 = new Timer();
			TimerTask task_4 = new TimerTask() {
				public void run() {
					mHandler.sendEmptyMessage(32);
				}
			};
			time_4.schedule(task_4, 400);
			break;

		}

		// Remembers this position so the next call can tell which direction the user swiped.
		currentFalge = position;
	}

	// 主图3D旋转动画
	private void applyRotation(float start, float end) {
		final float centerX = mainImage.getWidth() / 2.0f;
		final float centerY = mainImage.getHeight() / 2.0f;
		final float centerZ = mainImage.getHeight() / 2.0f;

		final Rotate3dAnimation rotation = new Rotate3dAnimation(start, end, centerX, centerY, centerZ, true);
		rotation.setDuration(2000);
		// fillAfter keeps the final transform in place after the 2000 ms rotation ends.
		rotation.setFillAfter(true);
		mainImage.startAnimation(rotation);
	}

	/**
	 * Runs one numbered step of the animation chains. what is the message code that mHandler
	 * received, and because the steps touch views it is only called from mHandler on the UI
	 * thread.
	 */
	private void dongHua(int what) {
		switch (what) {

		// 页面一动画播放
		case 1:
			// The dots become visible only once the opening sequence starts.
			indicatorLayout.setVisibility(View.VISIBLE);
			Animation main_alpha = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.intro_alpha_xiaoshi);
			page1_content.startAnimation(main_alpha);
			// One Animation instance drives both texts, so its single end listener hides both of
			// them together.
			page1_title.startAnimation(main_alpha);

			main_alpha.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					page1_content.setVisibility(View.GONE);
					page1_title.setVisibility(View.GONE);
				}
			});

			Animation main_page1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.intro_set_main1);
			page1_image.startAnimation(main_page1);

			// When the page-1 image finishes, it is replaced by the shared mainImage, the first
			// caption slides in, the ring appears, and message 2 is scheduled 400 ms later.
			main_page1.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					page1_image.setVisibility(View.GONE);
					mainImage.setVisibility(View.VISIBLE);
					Animation main_left1 = AnimationUtils.loadAnimation(getApplicationContext(),
							R.anim.intro_push_left_in);
					main_text3.startAnimation(main_left1);
					main_text3.setVisibility(View.VISIBLE);

					Animation quanzi_xianshi = AnimationUtils.loadAnimation(getApplicationContext(),
							R.anim.intro_mainl_quanzi_xianshi);
					main_quanzi.startAnimation(quanzi_xianshi);
					main_quanzi.setVisibility(View.VISIBLE);

					Timer timer = new Timer();
					TimerTask task = new TimerTask() {
						public void run() {
							mHandler.sendEmptyMessage(2);
						}
					};
					timer.schedule(task, 400);
				}
			});
			break;

		// Brings in the second caption. Message 3 follows 200 ms later and runs the 3D spin of
		// mainImage.
		case 2:
			Animation main_left2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.intro_push_left_in);
			main_text4.startAnimation(main_left2);
			main_text4.setVisibility(View.VISIBLE);

			Timer timer2_1 = new Timer();
			TimerTask task2_1 = new TimerTask() {
				public void run() {
					mHandler.sendEmptyMessage(3);
				}
			};
			timer2_1.schedule(task2_1, 200);
			break;

		// page2Falge picks the slide direction for main_text4. The 400 ms timer for message 5 runs
		// on its own and does not wait for this animation to end.
		case 4:
			Animation main_left3 = null;
			if (page2Falge == 0) {
				main_left3 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.intro_push_left_out);
			} else {
				main_left3 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.intro_push_right_in);
			}
			main_text4.startAnimation(main_left3);

			Timer timer4_1 = new Timer();
			TimerTask task4_1 = new TimerTask() {
				public void run() {
					mHandler.sendEmptyMessage(5);
				}
			};
			timer4_1.schedule(task4_1, 400);

			main_left3.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// The caption is hidden and given the position-1 text at the end of its slide,
					// ready for dongHua(9) to slide it back in.
					main_text4.setVisibility(View.GONE);
					main_text4.setText("留下人生每一段记忆");
				}
			});

			break;

		// Chains dismiss, then show, then two shakes on mainImage. During this chain the image is
		// changed to page2_eyes and the first caption slides in from the side chosen by
		// page2Falge.
		case 5: {
			Animation main_page2_1 = AnimationUtils.loadAnimation(getApplicationContext(),
					R.anim.intro_set_scal_dissmis);
			mainImage.startAnimation(main_page2_1);
			main_page2_1.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					Animation main_page2_out = AnimationUtils.loadAnimation(getApplicationContext(),
							R.anim.intro_set_scal_xianshi);
					mainImage.startAnimation(main_page2_out);
					main_page2_out.setAnimationListener(new AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {

							Animation anim = AnimationUtils.loadAnimation(getApplicationContext(),
									R.anim.intro_scal_doudong);
							mainImage.startAnimation(anim);
							// This listener restarts the shake once, and the restarted animation
							// has no listener, so the shake plays exactly twice.
							anim.setAnimationListener(new AnimationListener() {

								@Override
								public void onAnimationStart(Animation animation) {

								}

								@Override
								public void onAnimationRepeat(Animation animation) {

								}

								@Override
								public void onAnimationEnd(Animation animation) {
									Animation anim = AnimationUtils.loadAnimation(getApplicationContext(),
											R.anim.intro_scal_doudong);
									mainImage.startAnimation(anim);
								}
							});
						}
					});

					// Runs after the show animation has been started, so the new page2_eyes
					// drawable is what that animation reveals.
					mainImage.setImageResource(R.drawable.page2_eyes);

					Animation in;
					if (page2Falge == 0) {
						in = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.intro_push_left_in);
					} else {
						in = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.intro_push_right_out);
					}
					main_text3.startAnimation(in);
					main_text3.setVisibility(View.VISIBLE);

					// After 400 ms message 9 brings in the second caption and starts the loop
					// thread.
					Timer timer4_2 = new Timer();
					TimerTask task4_2 = new TimerTask() {
						public void run() {
							mHandler.sendEmptyMessage(9);
						}
					};
					timer4_2.schedule(task4_2, 400);
				}
			});

			break;
		}

		// Return to position 0. main_text4 slides out, then mainImage is dismissed, switched to
		// camera_logo, shown again and spun. At the same time main_text3 slides out and then back.
		case 7:

			Animation main_left5 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.intro_push_right_in);
			main_text4.startAnimation(main_left5);
			main_left5.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {

					Animation main_page2_1 = AnimationUtils.loadAnimation(getApplicationContext(),
							R.anim.intro_set_scal_dissmis);
					mainImage.startAnimation(main_page2_1);
					main_page2_1.setAnimationListener(new AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							mainImage.setImageResource(R.drawable.camera_logo);

							Animation main_page2_out = AnimationUtils.loadAnimation(getApplicationContext(),
									R.anim.intro_set_scal_xianshi);
							mainImage.startAnimation(main_page2_out);
							main_page2_out.setAnimationListener(new AnimationListener() {

								@Override
								public void onAnimationStart(Animation animation) {
								}

								@Override
								public void onAnimationRepeat(Animation animation) {
								}

								@Override
								public void onAnimationEnd(Animation animation) {
									applyRotation(0, 360);
								}
							});
						}
					});

					// The caption is hidden and given its position-0 text right away, while
					// main_text3's animation runs.
					main_text4.setVisibility(View.GONE);
					main_text4.setText("用光影记录岁月");
					Animation main_left6 = AnimationUtils.loadAnimation(getApplicationContext(),
							R.anim.intro_push_right_out);
					main_text3.startAnimation(main_left6);
					main_left6.setAnimationListener(new AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							// The captions are shown only if the user is still on position 0 when
							// the slide ends. Otherwise they stay hidden and the next page's
							// transition takes over.
							if (currentPage == 0) {
								main_text3.setVisibility(View.VISIBLE);
								main_text4.setVisibility(View.VISIBLE);

							}

							Animation main_left1 = AnimationUtils.loadAnimation(getApplicationContext(),
									R.anim.intro_push_right_out);
							main_text4.startAnimation(main_left1);

						}
					});
				}
			});
			break;

		// Slides in the second position-1 caption from the side chosen by page2Falge.
		case 9:

			Animation main_left7;
			if (page2Falge == 0) {
				main_left7 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.intro_push_left_in);
			} else {
				main_left7 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.intro_push_right_out);
			}

			main_left7.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// If the user has already swiped away from position 1 by the time the slide
					// ends, both captions are hidden so they do not cover the next page.
					if (currentPage != 1) {
						main_text3.setVisibility(View.GONE);
						main_text4.setVisibility(View.GONE);
					}
				}
			});
			main_text4.startAnimation(main_left7);
			main_text4.setVisibility(View.VISIBLE);

			// Because of this null check, at most one loop thread is ever created for this
			// activity instance.
			if (page2Start == null) {
				page2Start = new page2Start();
				page2Start.start();
			}

			break;

		// ----------------------------------------------------------------页面三
		case 22:

			// Position-2 entry from position 1. main_text4 slides out and gets its position-2 text
			// when the slide ends, and message 23 follows after 400 ms.
			Animation main_left22 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.intro_push_left_out);
			main_text4.startAnimation(main_left22);
			Timer timer2_2 = new Timer();
			TimerTask task2_2 = new TimerTask() {
				public void run() {
					mHandler.sendEmptyMessage(23);
				}
			};
			timer2_2.schedule(task2_2, 400);

			main_left22.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					main_text4.setVisibility(View.GONE);
					main_text4.setText("分享摄影带来的财富");
				}
			});
			break;

		// Dismisses mainImage, shows it again as page3_my and shakes it twice. main_text3 slides
		// in, and message 12 brings in main_text4 400 ms later.
		case 23:
			Animation main_page2_1 = AnimationUtils.loadAnimation(getApplicationContext(),
					R.anim.intro_set_scal_dissmis);
			mainImage.startAnimation(main_page2_1);
			main_page2_1.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					Animation main_page2_out = AnimationUtils.loadAnimation(getApplicationContext(),
							R.anim.intro_set_scal_xianshi);
					mainImage.startAnimation(main_page2_out);
					main_page2_out.setAnimationListener(new AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {

							Animation anim = AnimationUtils.loadAnimation(getApplicationContext(),
									R.anim.intro_scal_doudong);
							mainImage.startAnimation(anim);
							anim.setAnimationListener(new AnimationListener() {

								@Override
								public void onAnimationStart(Animation animation) {

								}

								@Override
								public void onAnimationRepeat(Animation animation) {

								}

								@Override
								public void onAnimationEnd(Animation animation) {
									Animation anim = AnimationUtils.loadAnimation(getApplicationContext(),
											R.anim.intro_scal_doudong);
									mainImage.startAnimation(anim);
								}
							});
						}
					});
					mainImage.setImageResource(R.drawable.page3_my);
					Animation main_left3 = AnimationUtils.loadAnimation(getApplicationContext(),
							R.anim.intro_push_left_in);
					main_text3.startAnimation(main_left3);
					main_text3.setVisibility(View.VISIBLE);

					Timer timer2_1 = new Timer();
					TimerTask task2_1 = new TimerTask() {
						public void run() {
							mHandler.sendEmptyMessage(12);
						}
					};
					timer2_1.schedule(task2_1, 400);
				}
			});
			break;

		// Return from position 3 to position 2. mainImage is made visible again, shown and shaken
		// twice, and main_quanzi reappears, since the position-3 transition hid all of these.
		case 24:

			mainImage.setVisibility(View.VISIBLE);
			Animation main_page3_1 = AnimationUtils.loadAnimation(getApplicationContext(),
					R.anim.intro_set_scal_xianshi);
			mainImage.startAnimation(main_page3_1);
			main_page3_1.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {

					Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.intro_scal_doudong);
					mainImage.startAnimation(anim);
					anim.setAnimationListener(new AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
							Animation anim = AnimationUtils.loadAnimation(getApplicationContext(),
									R.anim.intro_scal_doudong);
							mainImage.startAnimation(anim);
						}
					});
				}
			});

			Animation quanzi_xianshi3 = AnimationUtils.loadAnimation(getApplicationContext(),
					R.anim.intro_mainl_quanzi_xianshi);
			main_quanzi.startAnimation(quanzi_xianshi3);
			main_quanzi.setVisibility(View.VISIBLE);

			Animation main_left32 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.intro_push_right_out);
			main_text3.startAnimation(main_left32);
			main_left32.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// After main_text3's slide ends, it is kept visible and main_text4 slides in
					// beside it.
					main_text3.setVisibility(View.VISIBLE);
					Animation main_left6 = null;
					main_left6 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.intro_push_right_out);
					main_text4.startAnimation(main_left6);
					main_text4.setVisibility(View.VISIBLE);
				}
			});
			break;

		// Page-4 reveal. main_text4 slides out and the ring is dismissed. When the ring's
		// animation ends, the login button, then the two rings, and later the text elements
		// appear.
		case 32:

			Animation main_left4 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.intro_push_left_out);
			main_text4.startAnimation(main_left4);

			Animation qunzixiaoshi = AnimationUtils.loadAnimation(getApplicationContext(),
					R.anim.intro_page4_quanzi_dissmis);
			main_quanzi.startAnimation(qunzixiaoshi);
			qunzixiaoshi.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					main_quanzi.setVisibility(View.GONE);
					main_text4.setVisibility(View.GONE);
					page4_btn.setVisibility(View.VISIBLE);

					// -----------------------------设置登录按钮先播放的动画
					Animation page4_set_btn = AnimationUtils.loadAnimation(getApplicationContext(),
							R.anim.intro_page4_set_btn);
					page4_btn.startAnimation(page4_set_btn);

					// page4_quan1 appears at once, while page4_quan2 plays its entry animation
					// first. When that ends, one rotation Animation instance is started on both
					// rings.
					page4_quan1.setVisibility(View.VISIBLE);
					Animation quanTral35 = AnimationUtils.loadAnimation(getApplicationContext(),
							R.anim.intro_set_page4_quan);
					page4_quan2.setVisibility(View.VISIBLE);

					page4_quan2.startAnimation(quanTral35);
					quanTral35.setAnimationListener(new AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							page4_quan2.setVisibility(View.VISIBLE);
							Animation roatl35 = AnimationUtils.loadAnimation(getApplicationContext(),
									R.anim.intro_page4_roat);
							page4_quan1.startAnimation(roatl35);
							page4_quan2.startAnimation(roatl35);

							// Message 36 follows 500 ms after the rings start rotating and reveals
							// the remaining page-4 elements.
							Timer time_36 = new Timer();
							TimerTask task_36 = new TimerTask() {
								public void run() {
									mHandler.sendEmptyMessage(36);
								}
							};
							time_36.schedule(task_36, 500);
						}
					});
				}
			});

			break;

		// Last step of the page-4 chain. Nothing further is scheduled after these two animations.
		case 36:
			Animation page4_tral_scal = AnimationUtils.loadAnimation(getApplicationContext(),
					R.anim.intro_page4_set_weizi);
			Page4_weizi.startAnimation(page4_tral_scal);
			Page4_weizi.setVisibility(View.VISIBLE);

			Animation page4_wei_xianshi = AnimationUtils.loadAnimation(getApplicationContext(),
					R.anim.intro_page4_scal_xianshi);
			page4_wei.startAnimation(page4_wei_xianshi);
			page4_wei.setVisibility(View.VISIBLE);

			break;
		}
	}

	// 页面2圈子循环显示/消失，直到离开页面2
	class page2Start extends Thread {
		/**
		 * Loops on its own thread and only posts messages, so all view work happens in mhHandler2
		 * on the UI thread.
		 */
		@Override
		public void run() {
			// Each cycle posts 0, the fade-in chain, waits 5000 ms, posts 1, the fade-out chain,
			// and waits 4000 ms before checking the flag again. An interrupt only prints the stack
			// trace and the loop carries on.
			while (page2_xianshiFalge) {
				mhHandler2.sendEmptyMessage(0);
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mhHandler2.sendEmptyMessage(1);
				try {
					Thread.sleep(4000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Created as a field initializer while the activity is being constructed on the main thread,
	 * so its messages are handled there. Most codes forward to the dongHua case with the same
	 * number, while 3 and 12 are handled directly here.
	 */
	Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1:
				dongHua(1);
				break;

			case 2:
				dongHua(2);
				break;

			case 3:
				// Last step of the opening chain that message 1 started: the main image spins
				// once.
				applyRotation(0, 360);
				break;

			case 4:
				dongHua(4);
				break;

			case 5:
				dongHua(5);
				break;

			case 7:
				dongHua(7);
				break;

			case 9:
				dongHua(9);
				break;

			// Last step of the position-2 chain. If the user has left position 2 by the time
			// main_text4's slide ends, both captions are hidden.
			case 12:
				Animation main_left1 = AnimationUtils.loadAnimation(getApplicationContext(),
						R.anim.intro_push_left_in);
				main_left1.setAnimationListener(new AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						if (currentPage != 2) {
							main_text3.setVisibility(View.GONE);
							main_text4.setVisibility(View.GONE);
						}
					}
				});
				main_text4.startAnimation(main_left1);
				main_text4.setVisibility(View.VISIBLE);
				break;

			case 22:
				dongHua(22);
				break;

			case 23:
				dongHua(23);
				break;

			case 24:
				dongHua(24);
				break;

			case 32:
				dongHua(32);
				break;

			case 36:
				dongHua(36);
				break;

			}
		};
	};

	/**
	 * Receives messages only from the page2Start loop: 0 starts the fade-in chain and 1 starts the
	 * fade-out chain for the four page-2 images.
	 */
	Handler mhHandler2 = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			// Fades the images in one after another, in the order image2, image3, image1, image4,
			// each starting when the previous fade ends.
			case 0:
				Animation anim_xianshi = AnimationUtils.loadAnimation(getApplicationContext(),
						R.anim.intro_page2_alpha_xianshi);
				page2_image2.setVisibility(View.VISIBLE);
				page2_image2.startAnimation(anim_xianshi);

				anim_xianshi.setAnimationListener(new AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						page2_image3.setVisibility(View.VISIBLE);
						Animation anim_xianshi = AnimationUtils.loadAnimation(getApplicationContext(),
								R.anim.intro_page2_alpha_xianshi);
						page2_image3.startAnimation(anim_xianshi);
						anim_xianshi.setAnimationListener(new AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								page2_image1.setVisibility(View.VISIBLE);
								Animation anim_xianshi = AnimationUtils.loadAnimation(getApplicationContext(),
										R.anim.intro_page2_alpha_xianshi);
								page2_image1.startAnimation(anim_xianshi);
								anim_xianshi.setAnimationListener(new AnimationListener() {
									@Override
									public void onAnimationStart(Animation animation) {
									}

									@Override
									public void onAnimationRepeat(Animation animation) {
									}

									@Override
									public void onAnimationEnd(Animation animation) {
										page2_image1.setVisibility(View.VISIBLE);
										Animation anim_xianshi = AnimationUtils.loadAnimation(getApplicationContext(),
												R.anim.intro_page2_alpha_xianshi);
										page2_image4.startAnimation(anim_xianshi);
										page2_image4.setVisibility(View.VISIBLE);
									}
								});
							}
						});
					}
				});

				break;

			// Fades the images out one after another, in the order image1, image2, image3, image4.
			// Each of the first three is set GONE when its own fade ends, before the next one
			// starts.
			case 1:
				Animation anim_xiaoshi = AnimationUtils.loadAnimation(getApplicationContext(),
						R.anim.intro_page2_alpha_xiaoshi);
				page2_image1.startAnimation(anim_xiaoshi);

				anim_xiaoshi.setAnimationListener(new AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						page2_image1.setVisibility(View.GONE);
						Animation anim_xianshi = AnimationUtils.loadAnimation(getApplicationContext(),
								R.anim.intro_page2_alpha_xiaoshi);
						page2_image2.startAnimation(anim_xianshi);
						anim_xianshi.setAnimationListener(new AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								page2_image2.setVisibility(View.GONE);
								Animation anim_xianshi = AnimationUtils.loadAnimation(getApplicationContext(),
										R.anim.intro_page2_alpha_xiaoshi);
								page2_image3.startAnimation(anim_xianshi);
								anim_xianshi.setAnimationListener(new AnimationListener() {
									@Override
									public void onAnimationStart(Animation animation) {
									}

									@Override
									public void onAnimationRepeat(Animation animation) {
									}

									@Override
									public void onAnimationEnd(Animation animation) {
										page2_image3.setVisibility(View.GONE);
										Animation anim_xianshi = AnimationUtils.loadAnimation(getApplicationContext(),
												R.anim.intro_page2_alpha_xiaoshi);
										page2_image4.startAnimation(anim_xianshi);
										page2_image4.setVisibility(View.GONE);
									}
								});
							}
						});
					}
				});

				break;
			}
		};
	};

}
