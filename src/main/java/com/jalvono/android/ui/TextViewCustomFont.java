/*
 * TextView that sets its font from layout attributes via CustomFontHelper. The helper runs only in
 * the two constructors given an AttributeSet, after the superclass has been set up; the
 * context-only form leaves the stock font.
 */
package com.jalvono.android.ui;

import fonts.CustomFontHelper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.jalvono.common.IMarkerDoNotProguarded;

public class TextViewCustomFont extends TextView implements IMarkerDoNotProguarded {

	public TextViewCustomFont(Context context) {
		super(context);
	}

	public TextViewCustomFont(Context context, AttributeSet attrs) {
		super(context, attrs);
		CustomFontHelper.applyFont(this, context, attrs);
	}

	public TextViewCustomFont(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		CustomFontHelper.applyFont(this, context, attrs);
	}
}
