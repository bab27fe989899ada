package app.model;

import java.io.Serializable;

/**
 * Wide holder of numbers and strings; every field keeps its Java default (0, 0.0 or null) until
 * its setter runs.
 */
public class Layout implements Serializable {
    /**
     * rank and label are read back but only change through setRank and setLabel near the end.
     */
    private int rank, code, slot, level, sequence;
    private int priority, limit;
    private String label, note, alias, region, zone, tag, group, key, unit, symbol;
    private int width, height;
    private double weight, ratio, scale, offset;

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setOffset(double offset) {
        this.offset = offset;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setRatio(double ratio) {
        this.ratio = ratio;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setScale(double scale) {
        this.scale = scale;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public void setSlot(int slot) {
        this.slot = slot;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    /**
     * Takes a factor and stores nothing; weight, ratio, scale and offset are unaffected.
     */
    public void skipFactor(double factor) {

    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getRank() {
        return rank;
    }

    public String getLabel() {
        return label;
    }

    public String getAlias() {
        return alias;
    }

    public int getCode() {
        return code;
    }



    public double getOffset() {
        return offset;
    }



    public String getGroup() {
        return group;
    }


    public String getTag() {
        return tag;
    }


    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }


    public String getNote() {
        return note;
    }


    public int getSequence() {
        return sequence;
    }

    public String getUnit() {
        return unit;
    }

    public double getRatio() {
        return ratio;
    }

    public String getKey() {
        return key;
    }

    public double getScale() {
        return scale;
    }

    public String getSymbol() {
        return symbol;
    }

    public int getSlot() {
        return slot;
    }

    public String getZone() {
        return  zone;
    }

    public String getRegion() {
        return region;
    }

    public int getLevel() {
        return level;
    }

    public double getWeight() {
        return weight;
    }

    public int getLimit() {
        return limit;
    }

    public int getPriority() {
        return priority;
    }



    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Discards the index; sequence, slot and rank are unchanged by it.
     */
    public void skipIndex(int index) {

    }
}
