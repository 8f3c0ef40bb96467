package unnamed;

public interface Navigable {
   public void setMode(int mode);

   public void step();

   public int getSize();

   public int readInto(Buffer data);

   public int getIndex();

   public int getLimit();

   public void clear();
}
