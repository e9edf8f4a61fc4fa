package com.caldador.common.drawable;

import com.google.gson.JsonObject;

/**
 * Rebuilds a saved object from its JSON; returns null for an unknown type.
 */
public interface ObjectFactory {
	DrawableObject create(JsonObject obj);
}
