/*
 * Holds a wrapped Callback and lazily creates a single Sha1Random, returning that same instance on
 * every later getCachedParams call.
 */
package unnamed;

public final class CipherParamsHolder implements Callback {
  private unnamed.Sha1Random cachedParams;
  public Callback wrappedParams;
  public final Sha1Random getCachedParams() {
    if(cachedParams==null) {
      cachedParams=new Sha1Random();
    }
    return cachedParams;
  }
}
