/*
 * Holds typed references to the fragment_shop layout, whose root is a SwipeRefreshLayout, through
 * 25 public view fields. inflate builds the tree and hands it to bind. bind looks up 24 of those
 * fields by id in declaration order, builds the binding only when every one is found, and
 * otherwise throws naming the first missing id. The remaining field, swipe, is the root itself, so
 * swipe and getRoot() return the same object. Besides ordinary views, the binding exposes three
 * ConstraintLayout Guideline objects (left, right and statusBar), a RecyclerView named workspace
 * and a LinearLayout named shopFlags.
 */
package com.brasara.merchant.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brasara.merchant.R;

public final class FragmentShopBinding implements ViewBinding {
  /**
   * Holds the same SwipeRefreshLayout instance as swipe, and backs getRoot().
   */
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final View bottomBg;

  @NonNull
  public final TextView changeShop;

  @NonNull
  public final Button copyClipboard;

  @NonNull
  public final TextView easCode;

  @NonNull
  public final CheckBox fullVisibility;

  /**
   * Guideline is a View subclass used for constraint positioning, so it is found by id like any
   * other child and is exposed here.
   */
  @NonNull
  public final Guideline left;

  @NonNull
  public final TextView leftCount;

  @NonNull
  public final TextView leftInfo;

  @NonNull
  public final TextView more;

  @NonNull
  public final View namePoint;

  @NonNull
  public final View priceBg;

  @NonNull
  public final View priceCenterLine;

  @NonNull
  public final Guideline right;

  @NonNull
  public final TextView rightCount;

  @NonNull
  public final TextView rightInfo;

  @NonNull
  public final LinearLayout shopFlags;

  @NonNull
  public final ImageView shopImg;

  @NonNull
  public final TextView shopName;

  @NonNull
  public final Guideline statusBar;

  /**
   * This field is not looked up by id; bind sets it to the root view itself.
   */
  @NonNull
  public final SwipeRefreshLayout swipe;

  @NonNull
  public final View topBg;

  @NonNull
  public final TextView userName;

  @NonNull
  public final RecyclerView workspace;

  @NonNull
  public final View workspacePoint;

  @NonNull
  public final TextView workspaceTitle;

  /**
   * The parameter order matches the field order and the argument order in bind. rootView and swipe
   * receive the same object.
   */
  private FragmentShopBinding(@NonNull SwipeRefreshLayout rootView, @NonNull View bottomBg,
      @NonNull TextView changeShop, @NonNull Button copyClipboard, @NonNull TextView easCode,
      @NonNull CheckBox fullVisibility, @NonNull Guideline left, @NonNull TextView leftCount,
      @NonNull TextView leftInfo, @NonNull TextView more, @NonNull View namePoint,
      @NonNull View priceBg, @NonNull View priceCenterLine, @NonNull Guideline right,
      @NonNull TextView rightCount, @NonNull TextView rightInfo, @NonNull LinearLayout shopFlags,
      @NonNull ImageView shopImg, @NonNull TextView shopName, @NonNull Guideline statusBar,
      @NonNull SwipeRefreshLayout swipe, @NonNull View topBg, @NonNull TextView userName,
      @NonNull RecyclerView workspace, @NonNull View workspacePoint,
      @NonNull TextView workspaceTitle) {
    this.rootView = rootView;
    this.bottomBg = bottomBg;
    this.changeShop = changeShop;
    this.copyClipboard = copyClipboard;
    this.easCode = easCode;
    this.fullVisibility = fullVisibility;
    this.left = left;
    this.leftCount = leftCount;
    this.leftInfo = leftInfo;
    this.more = more;
    this.namePoint = namePoint;
    this.priceBg = priceBg;
    this.priceCenterLine = priceCenterLine;
    this.right = right;
    this.rightCount = rightCount;
    this.rightInfo = rightInfo;
    this.shopFlags = shopFlags;
    this.shopImg = shopImg;
    this.shopName = shopName;
    this.statusBar = statusBar;
    this.swipe = swipe;
    this.topBg = topBg;
    this.userName = userName;
    this.workspace = workspace;
    this.workspacePoint = workspacePoint;
    this.workspaceTitle = workspaceTitle;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentShopBinding inflate(@NonNull LayoutInflater inflater) {
    // This form uses no parent and does not attach the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentShopBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only informs layout params. The root is attached by addView, which needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_shop, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentShopBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    missingId: {
      // Lookups run in the same order as the fields, and the first null stops the block with id
      // still set to that lookup.
      id = R.id.bottomBg;
      View bottomBg = ViewBindings.findChildViewById(rootView, id);
      if (bottomBg == null) {
        break missingId;
      }

      id = R.id.changeShop;
      TextView changeShop = ViewBindings.findChildViewById(rootView, id);
      if (changeShop == null) {
        break missingId;
      }

      id = R.id.copyClipboard;
      Button copyClipboard = ViewBindings.findChildViewById(rootView, id);
      if (copyClipboard == null) {
        break missingId;
      }

      id = R.id.easCode;
      TextView easCode = ViewBindings.findChildViewById(rootView, id);
      if (easCode == null) {
        break missingId;
      }

      // The layout id full_visibility differs in form from the field name fullVisibility.
      id = R.id.full_visibility;
      CheckBox fullVisibility = ViewBindings.findChildViewById(rootView, id);
      if (fullVisibility == null) {
        break missingId;
      }

      // The left and right guidelines are required children just like visible views, so removing
      // one from the layout makes bind throw.
      id = R.id.left;
      Guideline left = ViewBindings.findChildViewById(rootView, id);
      if (left == null) {
        break missingId;
      }

      id = R.id.leftCount;
      TextView leftCount = ViewBindings.findChildViewById(rootView, id);
      if (leftCount == null) {
        break missingId;
      }

      id = R.id.leftInfo;
      TextView leftInfo = ViewBindings.findChildViewById(rootView, id);
      if (leftInfo == null) {
        break missingId;
      }

      id = R.id.more;
      TextView more = ViewBindings.findChildViewById(rootView, id);
      if (more == null) {
        break missingId;
      }

      id = R.id.namePoint;
      View namePoint = ViewBindings.findChildViewById(rootView, id);
      if (namePoint == null) {
        break missingId;
      }

      id = R.id.priceBg;
      View priceBg = ViewBindings.findChildViewById(rootView, id);
      if (priceBg == null) {
        break missingId;
      }

      id = R.id.priceCenterLine;
      View priceCenterLine = ViewBindings.findChildViewById(rootView, id);
      if (priceCenterLine == null) {
        break missingId;
      }

      id = R.id.right;
      Guideline right = ViewBindings.findChildViewById(rootView, id);
      if (right == null) {
        break missingId;
      }

      id = R.id.rightCount;
      TextView rightCount = ViewBindings.findChildViewById(rootView, id);
      if (rightCount == null) {
        break missingId;
      }

      id = R.id.rightInfo;
      TextView rightInfo = ViewBindings.findChildViewById(rootView, id);
      if (rightInfo == null) {
        break missingId;
      }

      // shopFlags is typed as LinearLayout, so the layout must use that class or a subclass for
      // this id.
      id = R.id.shopFlags;
      LinearLayout shopFlags = ViewBindings.findChildViewById(rootView, id);
      if (shopFlags == null) {
        break missingId;
      }

      id = R.id.shopImg;
      ImageView shopImg = ViewBindings.findChildViewById(rootView, id);
      if (shopImg == null) {
        break missingId;
      }

      id = R.id.shopName;
      TextView shopName = ViewBindings.findChildViewById(rootView, id);
      if (shopName == null) {
        break missingId;
      }

      // The statusBar guideline is the last check before the root cast, and a missing statusBar is
      // reported as id/statusBar.
      id = R.id.statusBar;
      Guideline statusBar = ViewBindings.findChildViewById(rootView, id);
      if (statusBar == null) {
        break missingId;
      }

      // No lookup happens at this step and id is not updated, because the root itself fills this
      // field. The cast runs before topBg and the later views are checked, so a root of the wrong
      // type surfaces as ClassCastException even when later views are also missing.
      SwipeRefreshLayout swipe = (SwipeRefreshLayout) rootView;

      id = R.id.topBg;
      View topBg = ViewBindings.findChildViewById(rootView, id);
      if (topBg == null) {
        break missingId;
      }

      id = R.id.userName;
      TextView userName = ViewBindings.findChildViewById(rootView, id);
      if (userName == null) {
        break missingId;
      }

      id = R.id.workspace;
      // workspace must be a RecyclerView. No adapter or layout manager is set on it here.
      RecyclerView workspace = ViewBindings.findChildViewById(rootView, id);
      if (workspace == null) {
        break missingId;
      }

      id = R.id.workspacePoint;
      View workspacePoint = ViewBindings.findChildViewById(rootView, id);
      if (workspacePoint == null) {
        break missingId;
      }

      id = R.id.workspaceTitle;
      TextView workspaceTitle = ViewBindings.findChildViewById(rootView, id);
      if (workspaceTitle == null) {
        break missingId;
      }

      // swipe and the first argument are the same object, and the constructor stores it in both
      // rootView and swipe.
      return new FragmentShopBinding((SwipeRefreshLayout) rootView, bottomBg, changeShop,
          copyClipboard, easCode, fullVisibility, left, leftCount, leftInfo, more, namePoint, priceBg,
          priceCenterLine, right, rightCount, rightInfo, shopFlags, shopImg, shopName, statusBar,
          swipe, topBg, userName, workspace, workspacePoint, workspaceTitle);
    }
    // For example, if topBg and userName are both missing, the 19 lookups before the root cast
    // succeed, topBg fails first, and the message names id/topBg, not userName.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
