package com.vm5.ui;

/**
 * 알옵동영상 카드들이 구현하는 기본류형.
 * 
 */
public interface UiAction {
	
}
