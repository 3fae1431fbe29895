package com.bumptech.glide.request;

/**
 * Arbitrates any interactions between one or more {@link com.bumptech.glide.request.Request}s
 * together.
 */
public interface RequestCoordinator {
  /**
   * Returns {@code true} if any of the coordinated requests has set a resource.
   */
  boolean isAnyResourceSet();

  /**
   * Returns {@code true} if the given {@link Request} is allowed to set an image resource.
   *
   * @param request The {@link Request} asking for permission.
   */
  boolean canSetImage(Request request);

  /**
   * Returns {@code true} if the given {@link Request} is allowed to notify any listeners of
   * a state change.
   *
   * @param request The {@link Request} asking for permission.
   */
  boolean canNotifyStatusChanged(Request request);

  /**
   * Called when a request completes successfully.
   *
   * @param request The {@link Request} that completed successfully.
   */
  void onRequestSuccess(Request request);

  /**
   * Called when a request fails.
   *
   * @param request The {@link Request} that failed.
   */
  void onRequestFailed(Request request);
}
