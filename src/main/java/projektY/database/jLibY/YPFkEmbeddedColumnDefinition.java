package projektY.database.jLibY;

/**
 * Eine <tt>YFkEmbeddedColumnDefinition</tt>, deren drittes Konstruktorargument fest auf <tt>true</tt> gesetzt ist.
 */
public abstract class YPFkEmbeddedColumnDefinition extends YFkEmbeddedColumnDefinition {
  /**
   * The first two arguments are passed through. The third is always true.
   */
  protected YPFkEmbeddedColumnDefinition(String name, boolean definesImplicitDependency) {
    super(name, definesImplicitDependency, true);
  } //    ------------------
}
