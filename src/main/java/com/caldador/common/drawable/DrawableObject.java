package com.caldador.common.drawable;

import android.graphics.Canvas;

import com.google.gson.JsonObject;

/**
 * An object drawn on ObjectsView above the photos: a text, a balloon or a stamp. Positions are in
 * the view's pixels; toJson and fromJson carry an object across recreation, and the JSON's "type"
 * names the kind for ObjectFactory.
 */
public interface DrawableObject {
	enum Type {
		Text, Balloon, Stamp
	}

	Type getType();

	float getX();

	float getY();

	float getRotation();

	void translate(float dx, float dy);

	void scale(float scale);

	void rotate(float angle);

	void recycle();

	String toJson();

	void fromJson(JsonObject element);

	void draw(Canvas canvas);

	void setShowBorder(boolean show);

	boolean contains(float x, float y);
}
