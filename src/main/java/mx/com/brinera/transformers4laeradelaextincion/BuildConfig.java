package mx.com.brinera.transformers4laeradelaextincion;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
