package com.jalvono.common.funnel;

import java.util.ArrayList;

/**
 * flushPending fills one of these per funnel, copying its URL list while holding the lock.
 */
public final class PendingFunnel	// событие воронки ожидающее отправки
{
	public String name;
	public ArrayList urls;	// URL-строки
}
