/*
 * Event genres, each constant paired with its display text; SPORTS is the only one defined.
 */
package com.eltelor.core.models.devents;

public enum DEventGenre {

    SPORTS("Sports");

    public String type;

    DEventGenre(String type){
        this.type = type;
    }
}
