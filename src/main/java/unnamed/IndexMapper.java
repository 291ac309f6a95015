package unnamed;

/**
 * What the draw list needs of a map sprite: its position, its state and its bounds. The int[]
 * passed to fillBounds and the array it returns use index positions defined by the implementation.
 */
public abstract interface IndexMapper
{
  public abstract int getX();
  
  public abstract int getY();
  
  public abstract int getState();
  
  public abstract int[] fillBounds(int[] box);
}
