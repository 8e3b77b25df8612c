package com.zalnolin.immunizations.fragments;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * This is base class to handle the UI
 */
public class BaseFragment extends Fragment {

    /**
     * Empty by default so onStart can set the activity title before any title is given.
     */
    private String mFragmentTitle = "";

    /**
     * Creates a new instance
     * @param fragmentClass Class
     * @param title String
     * @param args Bundle
     * @return BaseFragment
     */
    public static BaseFragment newInstance(Class< ? extends BaseFragment > fragmentClass,
                                            String title,
                                            Bundle args){

        // The class needs a public no-argument constructor for newInstance() to create it.
        BaseFragment fragment = null;
        try {
            fragment = fragmentClass.newInstance();
        } catch (java.lang.InstantiationException | IllegalAccessException e) {
            e.printStackTrace();
        }
        fragment.setFragmentTitle(title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        getActivity().setTitle(getFragmentTitle());
    }

    public String getFragmentTitle() {
        return mFragmentTitle;
    }

    public void setFragmentTitle(String fragmentTitle) {
        this.mFragmentTitle = fragmentTitle;
    }

}
