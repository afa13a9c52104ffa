package com.quaderex.hiperphone.model;

public class Contact {

    private final String name;
    private final String number;

    public Contact(String name, String number) {
        this.name = name;
        this.number = number;
    }

    public String getNumber() {
        return number;
    }

    /** As the contacts list shows it: the name above the number. */
    @Override
    public String toString() {
        return name + "\n" + number;
    }
}
