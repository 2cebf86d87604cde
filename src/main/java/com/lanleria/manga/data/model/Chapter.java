/*
 * Chapter whose label is its title if not empty, else its number: 3.0 gives Chapter 3 and 3.5
 * gives Chapter 3.5.
 */
package com.lanleria.manga.data.model;

public class Chapter {
    public int id;
    public float number;
    public String title;
    public int pages;

    public String label() {
        if (title != null && !title.isEmpty()) return title;
        return "Chapter " + (number == Math.rint(number) ? (int) number : (Object) number);
    }
}
