/*
 * Plain mutable holder for four label strings.
 */
package models;

public final class Labels {
    public String label3;
    public String label1;
    public String label4;
    public String label2;
}
