/*
 * Mutable holder of a start and end time, a ratio and a count.
 */
package metrics;

public final class Sample
{
  public long startMillis;
  public long endMillis;
  public double ratio;
  public int count;
}
