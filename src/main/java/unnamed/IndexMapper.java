package unnamed;

/**
 * The int[] passed to mapIndices and the array it returns use index positions defined by the
 * implementation.
 */
public abstract interface IndexMapper
{
  public abstract int size();
  
  public abstract int count();
  
  public abstract int capacity();
  
  public abstract int[] mapIndices(int[] paramArrayOfInt);
}
