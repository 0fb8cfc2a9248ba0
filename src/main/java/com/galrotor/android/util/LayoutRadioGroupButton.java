/*
 * Switches the look of views between a default and an active state inside several independent
 * single-selection groups: image/text pairs keyed by a layout id, Buttons, TextViews used as
 * buttons, and RadioButtons with a top drawable. Each add method looks its views up in the
 * Activity right away. It stores an Integer array as the view's tag, and the matching click method
 * reads that tag back to reset the previous selection and activate the new one. Each group keeps
 * its own last-selected field, so clicks in one group never change another group. Because lookups
 * happen inside the add methods, they must run after the activity's layout is set.
 */
package com.galrotor.android.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * 自定义ImageView和TextView组成的一组RadioButton，实现单击反相效果
 * 
 */
public class LayoutRadioGroupButton {
	/**
	 * Source of every findViewById lookup and of the Resources used to load drawables for the
	 * RadioButton group.
	 */
	Activity activity;
	/**
	 * Last selected pair of the layout group; both are null until the first clickLayout, so the
	 * first click has nothing to reset.
	 */
	ImageView clickedImageView;
	TextView clickedTextView;

	/**
	 * Last activated view of the Button group; an unregistered id passed to clickButton leaves it
	 * unchanged.
	 */
	Button clickedButton;

	/**
	 * Last activated view of the image RadioButton group, read back by clickRadioButton to restore
	 * its default drawable.
	 */
	Button activeImageButton = null;

	/**
	 * Layout id to its image/text pair; registering the same id again replaces the earlier pair.
	 */
	Map<Integer, Img_text> map = new HashMap<Integer, Img_text>();

	/**
	 * Registered views of the Button, TextView-button and RadioButton groups, keyed by the id they
	 * were added with.
	 */
	Map<Integer, Button> buttonMap = new HashMap<Integer, Button>();
	Map<Integer, TextView> textButtonMap = new HashMap<Integer, TextView>();
	Map<Integer, Button> imgRadioButtons = new HashMap<Integer, Button>();
	
	TextView clickedTextviewButton;

	// 一个ImageView和一个TextView的封装，用于实现相互之间的切换
	class Img_text {
		public ImageView imageView;
		public TextView textView;

		public Img_text(ImageView imageView, TextView textView) {
			this.imageView = imageView;
			this.textView = textView;
		}
	}

	public LayoutRadioGroupButton(Context context) {
		// Throws ClassCastException unless the context passed in is an Activity.
		activity = (Activity) context;
	}

	/*
	 * 添加响应的layout，用于单击切换
	 */
	public void addLayout(int layout_id, int imageViewId, int imgDefaultColor, int imgActiveColor,
			int textViewId, int textDefaultColor, int textActiveColor) {
		// A missing view yields null here; the pair is still stored, and clickLayout then skips
		// that member.
		ImageView imageView = activity.findViewById(imageViewId);
		// 设置imageView的默认状态和激活状态的tag
		Integer[] default_action = new Integer[] { imgDefaultColor, imgActiveColor };
		if (imageView != null) {
			// Slot 0 is applied on deselect and slot 1 on select, both through setImageResource,
			// so they act as drawable resource ids.
			imageView.setTag(default_action);
		}

		TextView textView = activity.findViewById(textViewId);
		Integer[] default_actionText = new Integer[] { textDefaultColor, textActiveColor };
		if (textView != null) {
			// The text view's two slots go to setTextColor, so they are color values rather than
			// resource ids.
			textView.setTag(default_actionText);
		}

		Img_text img_text = new Img_text(imageView, textView);
		map.put(layout_id, img_text);
	}

	/**
	 * @param clickLayoutId
	 *            单击的Layout的id
	 */
	public void clickLayout(int clickLayoutId) {
		// 通过map自取得要设置的imageView和TextView
		Img_text img_text = map.get(clickLayoutId);
		// The id must have been registered with addLayout: an unknown id makes img_text null and
		// this line throws NullPointerException.
		TextView textView = img_text.textView;
		ImageView imageView = img_text.imageView;

		// 取原来单击元素的tag，设置为默认状态
		if (clickedImageView != null) {
			// The old selection is reset before the new one is activated, so clicking the active
			// layout again resets it and then reactivates it, leaving it active.
			Integer[] default_action = (Integer[]) clickedImageView.getTag();
			clickedImageView.setImageResource(default_action[0]);
		}
		if (clickedTextView != null) {
			Integer[] default_action = (Integer[]) clickedTextView.getTag();
			clickedTextView.setTextColor(default_action[0]);
		}

		// 设置点击的图片、textView为激活状态
		if (imageView != null) {
			Integer[] default_action = (Integer[]) imageView.getTag();
			imageView.setImageResource(default_action[1]);
		}
		if (textView != null) {
			Integer[] default_action = (Integer[]) textView.getTag();
			textView.setTextColor(default_action[1]);
		}

		// Stored even when null, so a pair with a missing view simply has nothing to reset on the
		// next click.
		clickedImageView = imageView;
		clickedTextView = textView;
	}

	public void clickLayout(View view) {
		// Lets this serve as an onClick handler for a view whose id equals the registered layout
		// id.
		int clickLayoutId = view.getId();
		clickLayout(clickLayoutId);
	}

	/*
	 * buttonId: 对应Button元素 textColor 单击与非单击状态字体颜色 backColor单击与非单击背景颜色
	 */
	public void addButton(int buttonId, int defaultTextColor, int actionTextColor,int defaultBackGroundColor,int actionBackgroundColor) {
		Button button = activity.findViewById(buttonId);
		// 默认状态文字、背景；激活状态文字、背景
		Integer[] defText_actText_defBack_actBack = new Integer[]{defaultTextColor,actionTextColor,defaultBackGroundColor,actionBackgroundColor};
		// Slots are default text, active text, default background, active background; clickButton
		// uses 0 and 2 to reset and 1 and 3 to activate. There is no null check, so the id must
		// exist in the current layout.
		button.setTag(defText_actText_defBack_actBack);
		buttonMap.put(buttonId, button);
	}

	public void clickButton(int buttonId) {
		if (clickedButton != null) {
			Integer[] defText_actText_defBack_actBack =  (Integer[]) clickedButton.getTag();
			clickedButton.setTextColor(defText_actText_defBack_actBack[0]);
			clickedButton.setBackgroundColor(defText_actText_defBack_actBack[2]);
		}
		// An unregistered id still resets the previous button, but clickedButton keeps pointing at
		// it.
		Button button = buttonMap.get(buttonId);
		if (button != null) {
			Integer[] defText_actText_defBack_actBack =  (Integer[]) button.getTag();
			button.setTextColor(defText_actText_defBack_actBack[1]);
			button.setBackgroundColor(defText_actText_defBack_actBack[3]);
			clickedButton = button;
		}
	}

	public void clickButton(View view) {
		int buttonId = view.getId();
		clickButton(buttonId);
	}

	/**
	 * @param textButtonId TextView button id
	 * @param defTextColor		非单击状态文字颜色
	 * @param actTextColor		单击状态文字颜色
	 * @param defbackColor		非单击状态背景颜色
	 * @param actbackColor		单击状态背景颜色
	 */
	public void addTextViewButton(int textButtonId, int defTextColor, int actTextColor,
			int defbackColor, int actbackColor) {
		TextView textButton = activity.findViewById(textButtonId);
		// 默认状态文字、背景；激活状态文字、背景
		Integer[] defText_actText_defBack_actBack = new Integer[]{defTextColor,actTextColor,defbackColor,actbackColor};
		// Same four-slot tag layout as addButton, read by clickTextViewButton.
		textButton.setTag(defText_actText_defBack_actBack);
		textButtonMap.put(textButtonId, textButton);
	}

	public void clickTextViewButton(int textButtonId) {
		if (clickedTextviewButton != null) {
			Integer[] defText_actText_defBack_actBack =  (Integer[]) clickedTextviewButton.getTag();
			clickedTextviewButton.setTextColor(defText_actText_defBack_actBack[0]);
			clickedTextviewButton.setBackgroundColor(defText_actText_defBack_actBack[2]);
		}
		// Behaves like clickButton but keeps its own last-selected field, so the two groups stay
		// separate.
		TextView textButton = textButtonMap.get(textButtonId);
		if (textButton != null) {
			Integer[] defText_actText_defBack_actBack =  (Integer[]) textButton.getTag();
			textButton.setTextColor(defText_actText_defBack_actBack[1]);
			textButton.setBackgroundColor(defText_actText_defBack_actBack[3]);
			clickedTextviewButton = textButton;
		}
	}

	public void clickTextViewButton(View view) {
		int buttonId = view.getId();
		clickTextViewButton(buttonId);
	}

	/* 添加图片按钮 
	 * radioButtonId	RadioButton Id
	 * imageDefaultRId			默认图片资源Id
	 * imageClickedRId			点击改变后的图片资源Id
	 * defaultTextColor		默认字体颜色Color
	 * clickedTextColor		点击后的字体颜色Color
	 */
	public void addImageRadioButton(int radioButtonId, int imageDefaultRId, int imageClickedRId,
			int defaultTextColor, int clickedTextColor) {
		// The cast needs the id to name a RadioButton; only Button methods are used afterwards.
		Button imgButton = (RadioButton) activity.findViewById(radioButtonId);
		// 把图片资源Id设置为Tag
		Integer[] defText_actText_defBack_actBack = new Integer[]{defaultTextColor,clickedTextColor,imageDefaultRId,imageClickedRId};
		imgButton.setTag(defText_actText_defBack_actBack);
		imgRadioButtons.put(radioButtonId, imgButton);
	}

	/**
	 * Puts the previous RadioButton back on its slot-2 drawable, leaving it with text color slot
	 * 0. The clicked one then gets its slot-3 drawable in the top compound position at intrinsic
	 * size.
	 */
	@SuppressLint("NewApi")
	/**
	 * 单击RadioButton
	 * @param radioButtonId
	 */
	public void clickRadioButton(int radioButtonId) {
		if (activeImageButton != null) {
			Integer[] defText_actText_defBack_actBack =  (Integer[]) activeImageButton.getTag();
			Drawable drawable = activity.getResources().getDrawable(defText_actText_defBack_actBack[2]);
			activeImageButton.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable, null, null);
			activeImageButton.setTextColor(defText_actText_defBack_actBack[1]);
			activeImageButton.setTextColor(defText_actText_defBack_actBack[0]);
		}
		
		// This method has no null check: an unregistered id throws NullPointerException at getTag.
		Button clickButton = imgRadioButtons.get(radioButtonId);
		Integer[] defText_actText_defBack_actBack =  (Integer[]) clickButton.getTag();
		Drawable drawable = activity.getResources().getDrawable(defText_actText_defBack_actBack[3]);
		
		clickButton.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable, null, null);
		clickButton.setTextColor(defText_actText_defBack_actBack[1]);
		activeImageButton = clickButton;
	}
}
