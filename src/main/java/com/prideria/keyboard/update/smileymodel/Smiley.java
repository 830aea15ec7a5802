/*
 * Holds one smiley's text, read from the JSON "fname" field and serialized along with the model.
 */
package com.prideria.keyboard.update.smileymodel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Smiley implements Serializable {
    @SerializedName("fname")
    private String label;

    public String getLabel() {
        return label;
    }
}
