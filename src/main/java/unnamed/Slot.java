/*
 * Wraps one mutable int so holders can change it in place.
 */
package unnamed;

public class Slot
{
  public int value;
  
  public Slot(int value)
  {
    this.value = value;
  }
}
