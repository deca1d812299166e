// Stand-in for the Icy platform's Point3D: only its integer point.
package icy.type.point;

public abstract class Point3D
{
    /**
     * Unlike Icy's Point3D.Integer, this class does not extend Point3D.
     */
    public static class Integer
    {
        public int x;
        public int y;
        public int z;

        public Integer(int x, int y, int z)
        {
            this.x = x;
            this.y = y;
            this.z = z;
        }

        public void setX(int x)
        {
            this.x = x;
        }

        public void setY(int y)
        {
            this.y = y;
        }

        public void setZ(int z)
        {
            this.z = z;
        }
    }
}
