/*
 * Button that applies a font taken from its layout attributes through CustomFontHelper. Only the
 * constructors that receive an AttributeSet call the helper; the context-only constructor keeps
 * the default font, since it has no attributes to read.
 */
package com.jalvono.android.ui;

import fonts.CustomFontHelper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.jalvono.common.IMarkerDoNotProguarded;

public class ButtonCustomFont extends Button implements IMarkerDoNotProguarded {

	public ButtonCustomFont(Context context) {
		super(context);
	}

	public ButtonCustomFont(Context context, AttributeSet attrs) {
		super(context, attrs);
		CustomFontHelper.applyFont(this, context, attrs);
	}

	public ButtonCustomFont(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		CustomFontHelper.applyFont(this, context, attrs);
	}
}
