/*
 * Orders `MainBean`s with hot entries first, then new ones, then the rest; items within a group
 * compare equal. A single shared instance is exposed through `getInstance`.
 */
package com.melrorel.modpe.jside.util;

import java.util.Comparator;

public class MainBeanComparator implements Comparator<MainBean> {

	private static MainBeanComparator instance = new MainBeanComparator();

	MainBeanComparator() {
		// The static initializer creates the first instance while the field is still null; any
		// later construction throws.
		if (instance != null)
			throw new IllegalStateException();
	}

	/*
	 * 对比
	 * 由热门到新到其他
	 */
	@Override
	public int compare(MainBean one, MainBean two) {
		//都热门则相等
		if (one.hot && two.hot) return 0;
		//两个其一热门就热门
		if (one.hot) return -1;
		if (two.hot) return 1;
		//其余
		if (one.nw && two.nw) return 0;
		if (one.nw) return -1;
		if (two.nw) return 1;
		return 0;
	}

	public static MainBeanComparator getInstance() {
		return instance;
	}
	
}
