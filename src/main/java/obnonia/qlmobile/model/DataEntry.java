package obnonia.qlmobile.model;

/**
 * An entry of the pushed-field list that QLMobile keeps; nothing reads its content yet.
 */
public class DataEntry {
}
