package unnamed;

/**
 * Cursor position within a bucket.
 *
 */
public final class CursorState {
   public int page;

   public int scroll;

   public int start;

   /**
    * Index of the entry whose text is returned by {@link #getText()}, or -1.
    */
   public int pos;

   public int end;


   /**
    * -1 marks an unset field; scroll starts at 0.
    */
   public final void reset() {
      this.page = -1;
      this.scroll = 0;
      this.start = -1;
      this.pos = -1;
      this.end = -1;
   }

   public final Bucket bucket;

   public CursorState(Bucket bucket) {
      this.bucket = bucket;
      reset();
   }

   /**
    * @return Text at the current position, or an empty string.
    */
   public final String getText() {
      // Returns "" when pos is negative or the store gives no characters.
      String text = "";

      char[] chars;
      if (pos >= 0 && (chars = TextStore.getChars(bucket.store, pos, 0, false)) != null) {
         text = new String(chars);
      }

      return text;
   }
}
