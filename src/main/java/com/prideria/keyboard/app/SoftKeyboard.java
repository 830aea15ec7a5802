package com.prideria.keyboard.app;

import ime.core.service.EditorWrapper;

/**
 * The keyboard service that the manifest registers and the setup screens look for by name.
 */
public class SoftKeyboard extends EditorWrapper {
}
