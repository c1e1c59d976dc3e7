/*
 * Gives callers typed access to the views of the fragment_matrix layout, and builds such bindings
 * either by inflating that layout or by attaching to a view that is already inflated. The
 * constructor receives each view already looked up and keeps it in a final field, so callers reach
 * views through fields instead of finding them by id. The inflate and bind overloads without a
 * component argument fetch the default binding component and pass it to the deprecated overloads.
 * Those overloads hand R.layout.fragment_matrix to the data binding framework, which creates the
 * concrete subclass that fills in the views.
 */
package com.zenletia.matrix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zenletia.matrix.OperationSpinner;
import com.zenletia.matrix.R;
import com.zenletia.matrix.ui.custom.MathLatexView;
import com.razzaghimahdi78.dotsloading.linear.LoadingWavy;

public abstract class FragmentMatrixBinding extends ViewDataBinding {
  @NonNull
  public final MathLatexView cMathView;

  @NonNull
  public final LinearLayoutCompat linearContainer;

  @NonNull
  public final LoadingWavy loadingWavy;

  @NonNull
  public final ProgressBar progressBarResult;

  @NonNull
  public final OperationSpinner spinnerOperationsA;

  @NonNull
  public final OperationSpinner spinnerOperationsAddSub;

  @NonNull
  public final OperationSpinner spinnerOperationsB;

  @NonNull
  public final OperationSpinner spinnerOperationsEq;

  @NonNull
  public final OperationSpinner spinnerOperationsProd;

  @NonNull
  public final AppCompatTextView tvLastOperation;

  @NonNull
  public final AppCompatTextView vGetPro;

  @NonNull
  public final AppCompatTextView vShowStepsByAds;

  @NonNull
  public final AppCompatTextView vSolveAi;

  /**
   * Each view argument must line up with the field of the same name; the subclass picks each one
   * out of its mapped array by slot index. _localFieldCount tells the superclass how many
   * observable fields this binding tracks.
   */
  protected FragmentMatrixBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MathLatexView cMathView, LinearLayoutCompat linearContainer, LoadingWavy loadingWavy,
      ProgressBar progressBarResult, OperationSpinner spinnerOperationsA,
      OperationSpinner spinnerOperationsAddSub, OperationSpinner spinnerOperationsB,
      OperationSpinner spinnerOperationsEq, OperationSpinner spinnerOperationsProd,
      AppCompatTextView tvLastOperation, AppCompatTextView vGetPro,
      AppCompatTextView vShowStepsByAds, AppCompatTextView vSolveAi) {
    // The superclass keeps the binding component and root view and sizes its listener storage from
    // _localFieldCount, so this call has to run before the views are stored.
    super(_bindingComponent, _root, _localFieldCount);
    this.cMathView = cMathView;
    this.linearContainer = linearContainer;
    this.loadingWavy = loadingWavy;
    this.progressBarResult = progressBarResult;
    this.spinnerOperationsA = spinnerOperationsA;
    this.spinnerOperationsAddSub = spinnerOperationsAddSub;
    this.spinnerOperationsB = spinnerOperationsB;
    this.spinnerOperationsEq = spinnerOperationsEq;
    this.spinnerOperationsProd = spinnerOperationsProd;
    this.tvLastOperation = tvLastOperation;
    this.vGetPro = vGetPro;
    this.vShowStepsByAds = vShowStepsByAds;
    this.vSolveAi = vSolveAi;
  }

  @NonNull
  public static FragmentMatrixBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With no explicit component, the application-wide default set on DataBindingUtil is used,
    // which may be null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentMatrixBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The root and attachToRoot arguments follow LayoutInflater rules: when attachToRoot is false,
    // root only supplies layout params and the new view is returned without a parent.
    return ViewDataBinding.<FragmentMatrixBinding>inflateInternal(inflater, R.layout.fragment_matrix, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentMatrixBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentMatrixBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null root and attachToRoot false, the inflated tree has no parent and gets no
    // parent-derived layout params.
    return ViewDataBinding.<FragmentMatrixBinding>inflateInternal(inflater, R.layout.fragment_matrix, null, false, component);
  }

  public static FragmentMatrixBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentMatrixBinding bind(@NonNull View view, @Nullable Object component) {
    // The framework chooses the binding class registered for R.layout.fragment_matrix, and the
    // cast relies on that class being a subtype of this one.
    return (FragmentMatrixBinding)bind(component, view, R.layout.fragment_matrix);
  }
}
