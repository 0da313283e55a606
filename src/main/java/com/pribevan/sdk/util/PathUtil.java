package com.pribevan.sdk.util;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class 	PathUtil {

	private static final String tag = PathUtil.class.getSimpleName();

	private static final List toolbarClassNames = Arrays.asList("android.support.v7.widget.Toolbar", "android.widget.Toolbar");

	private static View findViewByPath(Activity activity, String path, View rootView) {
		View toReturn = rootView;

		int[] rootViewLocation = new int[2];
		rootView.getLocationInWindow(rootViewLocation);

		Resources resources = activity.getResources();
		// Matches "@" followed by digits only, so "@2" picks child 2 and "@x" ends the walk.
		Pattern indexPattern = Pattern.compile("@(\\d+)");
		String packageName = activity.getApplicationInfo().packageName;

		String[] parts = path.split("\\s+");
		for (String part : parts) {
			Matcher matcher = indexPattern.matcher(part);

			if (part.startsWith("$") && toReturn != null) {
				// An id from the system package.
				String idName = part.substring(1);
				int id = resources.getIdentifier(idName, "id", "android");
				toReturn = toReturn.findViewById(id);
			} else if (part.startsWith("#") && toReturn != null) {
				String idName = part.substring(1);
				int id = resources.getIdentifier(idName, "id", packageName);
				toReturn = toReturn.findViewById(id);
			} else if (matcher.matches() && toReturn instanceof ViewGroup) {
				ViewGroup parent = (ViewGroup) toReturn;
				int index = Integer.parseInt(matcher.group(1), 10);
				String className = parent.getClass().getName();

				// Toolbar children are indexed among the shown ones in on-screen order rather than
				// in layout order; an index past the last shown one gives null.
				if (toolbarClassNames.contains(className)) {
					// It's a toolbar.
					List<View> visibleChildren = getVisibleChildren((ViewGroup) toReturn);
					toReturn = index < visibleChildren.size() ? visibleChildren.get(index) : null;
				} else {
					// For other groups the index names a child, and hidden children move the pick
					// forward to the next shown one; running past the last child gives null.
					toReturn = parent.getChildAt(index);
					// Skip hidden children to reach the next shown one.
					while (toReturn != null && !toReturn.isShown()) {
						toReturn = parent.getChildAt(++index);
					}
				}
			} else {
				return null;
			}
		}

		return toReturn;
	}

	/**
	 * Only shown children count, sorted left to right and then narrowest first.
	 */
	private static List<View> getVisibleChildren(ViewGroup parent) {
		int childCount = parent.getChildCount();
		List<View> visibleChildren = new ArrayList<>();
		for (int i = 0; i < childCount; i++) {
			View child = parent.getChildAt(i);
			if (child.isShown()) {
				visibleChildren.add(child);
			}
		}

		// Order does matter here.
		Collections.sort(visibleChildren, new Comparator() {
			@Override
			public int compare(Object o1, Object o2) {
				return compareByPosition((View) o1, (View) o2);
			}
		});

		return visibleChildren;
	}

	/**
	 * Equal left and width give 0; the stable sort then keeps layout order.
	 */
	private static int compareByPosition(View lhs, View rhs) {
		int horizontalDelta = lhs.getLeft() - rhs.getLeft();
		if (horizontalDelta != 0) {
			// Left to right comes first.
			return horizontalDelta;
		}

		int widthDelta = lhs.getWidth() - rhs.getWidth();
		if (widthDelta != 0) {
			// Narrower view comes first.
			return widthDelta;
		}

		Log.e(tag, "Two view placed at same location. Ordering maynot be accurate");

		// Rely on position within layout.
		return 0;
	}

	/**
	 * Bounds are relative to the root view's window location. Null comes back when the path fails,
	 * names the root itself, names a view that is not visible, or lands outside the content
	 * bounds.
	 */
	public static Rect rectFromPath(Activity activity, String path) {
		Rect rectBounds = null;
		View rootView = ScreenBoundsUtil.getSourceRoot(activity);
		// view could return null if the path cannot be calculated
		// or if the path points to the root view
		int[] rootViewLocation = new int[2];
		rootView.getLocationInWindow(rootViewLocation);
		View view = findViewByPath(activity, path, rootView);
		if(view != null && view != rootView && view.getVisibility() == View.VISIBLE) {
			int[] viewLocation = new int[2];
			view.getLocationOnScreen(viewLocation);
			rectBounds = new Rect();
			rectBounds.left = viewLocation[0]-rootViewLocation[0];
			rectBounds.top = viewLocation[1]-rootViewLocation[1];
			rectBounds.right = rectBounds.left + view.getWidth();
			rectBounds.bottom = rectBounds.top + view.getHeight();

			Rect rootRect = ScreenBoundsUtil.getContentBound(activity);
			// The left and right edges use a 5 pixel margin, so a view showing less than 5 pixels
			// on screen counts as outside.
			if (rectBounds.left > rootRect.right -5 ||
					rectBounds.top > rootRect.bottom ||
					rectBounds.right < 5||
					rectBounds.bottom < rootRect.top) {
				// the rectbounds of the view
				// lie outside the content bounds
				rectBounds = null;
			}
		}

		return rectBounds;
	}

	/**
	 * Absolute screen coordinates with no root offset; a null view gives null.
	 */
	public static Rect rectFromView(View view) {
		Rect rectBounds = null;
		if(view !=null) {
			int[] viewLocation = new int[2];
			view.getLocationOnScreen(viewLocation);
			rectBounds = new Rect();
			rectBounds.left = viewLocation[0];

			rectBounds.top = viewLocation[1];
			rectBounds.right = rectBounds.left + view.getWidth();
			rectBounds.bottom = rectBounds.top + view.getHeight();
		}

		return rectBounds;
	}


	/**
	 * Same lookup as rectFromPath without any bounds check.
	 */
	public static View viewFromPath(Activity activity, String path) {
		View rootView = ScreenBoundsUtil.getSourceRoot(activity);
		// view could return null if the path cannot be calculated
		// or if the path points to the root view
		int[] rootViewLocation = new int[2];
		rootView.getLocationInWindow(rootViewLocation);
		View view = findViewByPath(activity, path, rootView);

		if (view == null || view == rootView || view.getVisibility() != View.VISIBLE)
			return null;
		else
			return view;

	}



}
