/*
 * Keeps all of AppActivity's behaviour and supplies only its own view manager through
 * newViewManager.
 */
package com.melrorel.modpe.jside.ui;

import com.melrorel.modpe.jside.ui.vm.AlgorithmCollectionActivityViewManager;

public class AlgorithmCollectionActivity extends AppActivity<AlgorithmCollectionActivityViewManager> {
	@Override
	protected AlgorithmCollectionActivityViewManager newViewManager() {
		return new AlgorithmCollectionActivityViewManager(this);
	}
}
