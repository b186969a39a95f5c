package com.zenvonor.x3.x3web.wawebserver.tracking;

import java.util.Stack;

/**
	 * Implements a pool of threads. 
	 * There is no maximum number of jobs that can be simultanously executed.
	 * The number of threads that can be re-used, is limited.
	 * This limit is fixed at construction time. 
	 */
public class CThreadPool {

	private static class RunnerThread extends Thread {

		private Runnable _runnable = null;

		private CThreadPool _pool;

		RunnerThread(CThreadPool pool) {
			_pool = pool;
		}

		@Override
		public void run() {
			try {
				while( true ) {
					synchronized( this ) {
						//wait for work
						while( _runnable == null ) wait();
					}
					_runnable.run();
					// Cleared before release so the next loop blocks until execute hands over new
					// work.
					_runnable = null;
					// a thread that is not kept for re-use ends here
					if( !_pool.release(this) ) return;
				}
			}
			catch( Throwable ex ) {
				ex.printStackTrace();
			}
		}
	}

	private int _maxFree;

	private Stack<RunnerThread> _freeList = new Stack<RunnerThread>();

	public CThreadPool(int maxFree) {
		_maxFree = maxFree;
	}

	public void execute(Runnable runnable) {

		RunnerThread t;
		synchronized( _freeList ) {
			if( _freeList.size() > 0 )
				t = _freeList.pop();
			else {
				// With no free thread a new one is always started, so concurrent jobs have no
				// upper bound.
				t = new RunnerThread(this);
				t.start();
			}
		}

		synchronized( t ) {
			t._runnable = runnable;
			t.notify();
		}
	}

	private boolean release(RunnerThread t) {
		synchronized( _freeList ) {
			// With maxFree of zero or less, no thread is ever kept.
			if( _freeList.size() < _maxFree ) {
				_freeList.push(t);
				return true;
			}
			return false;
		}
	}
}
