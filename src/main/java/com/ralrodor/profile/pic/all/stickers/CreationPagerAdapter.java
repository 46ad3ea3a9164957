/*
 * Pager adapter that keeps fragments and their tab titles in two parallel lists. Both lists grow
 * only through addFragment, so position i in one always matches position i in the other, and
 * getCount, getItem and getPageTitle all index them by the same position.
 */
package com.ralrodor.profile.pic.all.stickers;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

class CreationPagerAdapter extends FragmentPagerAdapter {
   private final List<Fragment> fragments = new ArrayList<>();
   private final List<String> titles = new ArrayList<>();

   CreationPagerAdapter(FragmentManager fragmentManager) {
      super(fragmentManager);
   }

   @Override
   public int getCount() {
      return this.fragments.size();
   }

   @Override
   public CharSequence getPageTitle(int position) {
      // Position must lie in 0 to getCount() - 1, or List.get throws IndexOutOfBoundsException.
      return this.titles.get(position);
   }

   @Override
   public Fragment getItem(int position) {
      return this.fragments.get(position);
   }

   /**
    * Both lists are appended together to keep each title aligned with its fragment.
    */
   void addFragment(Fragment fragment, String title) {
      this.fragments.add(fragment);
      this.titles.add(title);
   }

   /**
    * Linear search that returns the first index whose title is equal, or -1 when none is. A null
    * title throws NullPointerException on equals.
    */
   int findTitleIndex(String title) {
      for(int index = 0; index < this.titles.size(); ++index) {
         if (title.equals(this.titles.get(index))) {
            return index;
         }
      }

      return -1;
   }
}
