package app.base;

/**
 * A node linked to the object that owns it.
 */
public class TreeNode {

    public Object owner;
}
