package lib.keyboard.core.theme;

/**
 * A keyboard theme: its stored key, its shown name and the colours the keyboard view draws with.
 */
public class Theme {
    private final String key;
    private final String name;
    private final int backgroundColor;
    private final int keyColor;
    private final int keyPressedColor;
    private final int keyTextColor;

    public Theme(String key, String name, int backgroundColor, int keyColor, int keyPressedColor, int keyTextColor) {
        this.key = key;
        this.name = name;
        this.backgroundColor = backgroundColor;
        this.keyColor = keyColor;
        this.keyPressedColor = keyPressedColor;
        this.keyTextColor = keyTextColor;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    /**
     * Colour behind the keys.
     */
    public int getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Colour of a key's face.
     */
    public int getKeyColor() {
        return keyColor;
    }

    /**
     * Colour of a key's face while it is pressed or switched on.
     */
    public int getKeyPressedColor() {
        return keyPressedColor;
    }

    /**
     * Colour of the key labels.
     */
    public int getKeyTextColor() {
        return keyTextColor;
    }
}
