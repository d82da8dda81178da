/*
 * Read-only tree of static nested classes reached through getRows, getElements, getDuration or
 * getDistance, and getValue; every level stays null until it is filled.
 */
package com.teltelix.passenger.pojo;

import java.util.ArrayList;

/**
 * Distance matrix answer: rows of elements, each with a status, duration and distance.
 */
public class EtaPojo
{
    private String status;
    private ArrayList<Row> rows;

    public String getStatus() {
        return status;
    }

    public ArrayList<Row> getRows() {
        return rows;
    }

    public static class Row {
        private ArrayList<Element> elements;

        public ArrayList<Element> getElements() {
            return elements;
        }
    }

    /**
     * Each element has a status of its own, separate from the top-level one, so it can be checked
     * apart from the whole answer.
     */
    public static class Element {
        private String status;
        private Value duration, distance;

        public String getStatus() {
            return status;
        }

        public Value getDuration() {
            return duration;
        }

        public Value getDistance() {
            return distance;
        }
    }

    /**
     * Keeps only the value text, so a duration or distance arrives as a String that callers must
     * parse; other keys of that object are not mapped.
     */
    public static class Value {
        private String value;

        public String getValue() {
            return value;
        }
    }
}
