/*
 * Base fragment that gets its view binding from the subclass hook and clears it in onDestroyView,
 * so the fragment does not hold on to views after they are destroyed.
 */
package com.brasara.merchant.common.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding

abstract class BindingFragment<T : ViewBinding> : Fragment() {
    protected var _binding: T? = null
    /**
     * Throws if read before onCreateView or after onDestroyView.
     */
    protected val binding: T get() = _binding!!

    final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = onCreateViewBinding(inflater, container, savedInstanceState)
        return binding.root
    }

    abstract fun onCreateViewBinding(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): T

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

}
