/*
 * Plain holder for a sticker's name, bitmap and path. The name and path accessors are
 * package-private and the bitmap accessors are public.
 */
package com.ralrodor.profile.pic.all.stickers;

import android.graphics.Bitmap;

class StickerItem {
   private String name;
   private Bitmap bitmap;
   private String path;

   String getName() {
      return this.name;
   }

   public Bitmap getBitmap() {
      return this.bitmap;
   }

   String getPath() {
      return this.path;
   }

   void setName(String name) {
      this.name = name;
   }

   public void setBitmap(Bitmap bitmap) {
      this.bitmap = bitmap;
   }

   void setPath(String path) {
      this.path = path;
   }
}
