// Stand-in for the Icy platform's DataType: only the type the plug-in works in.
package icy.type;

public enum DataType
{
    DOUBLE
}
