/*
 * A bottom-sheet dialog fragment that hosts a tabbed pager. Callers add pages as views with a name
 * and a sign. Each page goes into the pager adapter, the sliding tab strip and nPagerList, all in
 * the same order. Page selection, by swipe or by setCurPage, updates curPageIndex and turns on
 * nested scrolling only for the chosen page's view. Views are built in onCreateView, so addView,
 * clear, removeTab and getAddButton must come after it. onCreateCompleteEvent fires on the first
 * resume and suits adding pages.
 */
package cn.wellalix.dialog

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ScrollView

import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import cn.wellalix.R
import cn.wellalix.config.App
import cn.wellalix.widget.slidingtab.SlidingTabLayout
import cn.wellalix.widget.vp.MViewPager
import cn.nr19.u.view.list.i.IListView
import cn.nr19.browser.widget.viewpage.CnViewPagerAdapter as UViewPagerAdapter
import cn.nr19.browser.widget.viewpage.CnViewPagerItem as UViewPagerItem

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

      open class DiaPage2 : BottomSheetDialogFragment() {

      lateinit var mView : ViewGroup
          lateinit var mViewPager : MViewPager
              lateinit var mTabLayout :  SlidingTabLayout
          lateinit var ctx : Context
          lateinit var nPagerAdapter : UViewPagerAdapter

          /**
           * Runs in the next onResume after being set, then is set to null so later resumes do not
           * repeat it.
           */
          var onCreateCompleteEvent :(()->Unit)? = null
          var nDismissListener :( ()->Unit)? = null

          private var nState = 0

              /**
               * Index i here must be the same page as adapter item i and tab i, because positions
               * from the pager and tab strip are used to index this list.
               */
              var nPagerList = mutableListOf<UViewPagerItem>()

          // 布局id
          open var layoutId = R.layout.diapage_d

          override fun onAttach( context:Context) {
              ctx = context
              super.onAttach(context)
          }

          /**
           * In this class these two flags are written only by showAllowingStateLoss.
           */
          var mDismissed = false
          var mShownByMe = false
          /**
           * Set in onStart; until then it is null, so banDiss called earlier does nothing.
           */
          private var mBehavior: BottomSheetBehavior<*>? = null



          /**
           * When clearFragmentsTag is true, onCreate removes this entry from the saved bundle
           * before super.onCreate sees it, so saved child fragment state is dropped on recreation.
           */
          private val BUNDLE_FRAGMENTS_KEY = "android:support:fragments"
          var clearFragmentsTag = true
          override fun onActivityCreated(savedInstanceState:  Bundle?) {
              super.onActivityCreated(savedInstanceState)
              try {
                  // make the view and all its parents transparent and pass window insets through
                  var v :View? = view
                  // Walks from the root view up through its parents, making each one transparent
                  // and passing insets through unchanged. At the window root the parent is not a
                  // View, so the cast throws and the catch ends the walk.
                  while (true){
                      if( v == null){
                          break
                      }
                      v.setOnApplyWindowInsetsListener { _, insets -> insets  }
                      v.setBackgroundResource(android.R.color.transparent)
                      v = v.parent as View?
                  }
              }catch (e:Exception){ e.printStackTrace() }
          }
          override fun onCreate(savedInstanceState:  Bundle?) {
              if (savedInstanceState != null && clearFragmentsTag){
                  savedInstanceState.remove(BUNDLE_FRAGMENTS_KEY)
              }
              super.onCreate(savedInstanceState)
          }

          override fun onCreateView(
              inflater : LayoutInflater,
              container: ViewGroup?,
              savedInstanceState: Bundle?): View {

              // Inflated without a parent. The layout must hold a SlidingTabLayout with id tab and
              // an MViewPager with id viewPager, or these non-null fields get null.
              mView = inflater.inflate(layoutId,null) as ViewGroup
              mTabLayout = mView.findViewById(R.id.tab)
              mViewPager = mView.findViewById<MViewPager>(R.id.viewPager)

              // 适配器
             nPagerAdapter = UViewPagerAdapter()
              mViewPager.adapter = nPagerAdapter

              mViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
                  override fun onPageScrolled(
                      position: Int,
                      positionOffset:  Float,
                      positionOffsetPixels: Int) {

                  }
                  // Example: with three pages and position 1, page 1 keeps scrolling while pages 0
                  // and 2 are turned off, so drags inside the sheet reach only the visible list.
                  override fun onPageSelected(position: Int) {
                      curPageIndex = position
                      nPagerList[position].view.requestLayout()

                      mViewPager.requestLayout()
                      for ( i in 0 until nPagerList.size){
                          setScrollingEnabled(nPagerList[i].view ,position == i)
                      }


                  }
                  override fun onPageScrollStateChanged(state: Int) {
                  }
              })

              // 与tab绑定
              mTabLayout.setViewPager(mViewPager)


              return mView
          }

          override fun onResume() {
              super.onResume()

              onCreateCompleteEvent?.invoke()
              onCreateCompleteEvent = null
          }

          /**
           * IListView is checked first, so its own setScrollEnabled wins even if the view is also
           * one of the later types. Any other view type, and a null view, is left as it is.
           */
          private fun setScrollingEnabled(view : View? ,  b:Boolean){

              if( view == null)return

                  if (view is IListView) {
                      view.setScrollEnabled(b)
                  } else if (view is RecyclerView) {
                      view.isNestedScrollingEnabled = b
                  } else if (view is NestedScrollView) {
                      view.isNestedScrollingEnabled = b
                  } else if (view is ScrollView) {
                      view.isNestedScrollingEnabled = b
                  }


          }



          fun getPage( position : Int ):UViewPagerItem{return nPagerList[position]}
          fun pageSize( ):Int{return nPagerList.size}

          var curPageIndex = 0
              /**
               * Moves the tab strip's current tab, then applies the same one-page scroll rule as a
               * swipe selection.
               */
              protected fun setCurPage(pos : Int){
                  mTabLayout.currentTab = pos
                  curPageIndex = pos

                  for ( i in 0 until nPagerList.size){
                      setScrollingEnabled(nPagerList[i].view ,pos == i)
                  }

              }

          fun addView(
              name:String,
              view : View,
              sign : Int
          ){
              // The adapter, the tab strip and nPagerList each get the item in the same order,
              // which keeps their positions aligned.
              var item = UViewPagerItem(view, name)
              item.sign = sign
              nPagerAdapter.add(item)
              mTabLayout.addNewTab(name)

              nPagerList.add(item)

          }


          /**
           * Removes from the last index down, so each index passed to removeTab is still in range.
           * The lists are cleared again in case anything is left, then the tab strip is refreshed.
           */
          fun clear(){
              App.log("clear")
            curPageIndex = 0
              var i = nPagerList.size

                  while (true) {
                      if( i <= 0)
                          break
                      removeTab(i-1);
                      i--
                  }
                  nPagerList.clear()
                  if (nPagerAdapter.list != null) {
                      nPagerAdapter.list.clear();

                  }
                  mTabLayout.notifyDataSetChanged()

          }

          fun removeTab(position:Int){
              var removedView : View? = null
              // A position outside nPagerList leaves the list alone. The adapter page and tab at
              // that index are still removed if the tab strip has it.
              if ( position > -1 && position < nPagerList.size  ) {
                  removedView = nPagerList.removeAt(position).view
              }
              if (mTabLayout.tabCount < 1 ) return
              var i = position


                  if ( i >= mTabLayout.tabCount) return
                  nPagerAdapter.removeTabPage(i);
                  mTabLayout.removeTabAt(i);
                  // Example: with two tabs, removeTab(1) drops list entry 1, adapter page 1 and
                  // tab 1. It detaches that page's view only if it is still a direct child of the
                  // pager.
                  if (removedView != null && removedView.parent === mViewPager) {
                      mViewPager.removeView(removedView)
                  }

          }

          /**
           * Must be called after onCreateView; the layout must hold an ImageView with id btnAdd.
           */
          fun getAddButton() : ImageView {
              // btnAdd
              var btn = mView.findViewById<View>(R.id.btnAdd) as ImageView

              return btn
          }



          override fun onStart() {
              super.onStart()
              try {
                  // The bottom-sheet container is mView's parent. If the behavior cannot be taken
                  // from it, the dialog is dismissed rather than left half set up.
                  val parent = mView.parent as View
                  mBehavior = BottomSheetBehavior.from(parent)
              } catch (e: Exception) {
                  this.dismiss()
              }

          }

          /**
           * Once the sheet cannot be hidden, dragging it down no longer dismisses it.
           */
          fun banDiss(){
             mBehavior?.isHideable = false

          }

          override fun onDestroy() {
              super.onDestroy()
          }
          override fun onDismiss( dialog: DialogInterface) {
              super.onDismiss(dialog)
              // Fires after the base dismissal handling, on every dismissal.
              nDismissListener?.invoke()
          }



          fun showAllowingStateLoss(manager: FragmentManager, tag: String?) {
              mDismissed = false
              mShownByMe = true
              val ft: FragmentTransaction = manager.beginTransaction()
              ft.add(this, tag)
              // Committing while allowing state loss lets the sheet be shown even after the host
              // has saved its state. The add may then be lost if that state is restored.
              ft.commitAllowingStateLoss()
          }
      }
