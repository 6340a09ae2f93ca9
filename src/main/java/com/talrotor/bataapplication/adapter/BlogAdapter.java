/*
 * Supplies ViewPager pages that show one blog image each. Tapping an image opens BlogActivity with
 * the blog's URL in the "url" extra. Each page view is both the page and its key: instantiateItem
 * adds the view and returns it, isViewFromObject compares by identity, and destroyItem removes it.
 */
package com.talrotor.bataapplication.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.talrotor.bataapplication.BlogActivity;
import com.talrotor.bataapplication.R;
import com.evnoza.common.model.Blog;
import com.squareup.picasso.Picasso;

import java.util.List;

public class BlogAdapter extends PagerAdapter {

    private List<Blog> blogs;

    private LayoutInflater layoutInflater;

    private Activity activity;

    public BlogAdapter(Activity activity, List<Blog> blogs) {
        this.blogs = blogs;
        this.activity = activity;
        // The inflater is looked up once and reused for every page.
        layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = layoutInflater.inflate(R.layout.layout_blog_row, container, false);
        // The list passed to the constructor is used as is, with no copy.
        final Blog blog = this.blogs.get(position);
        ImageView imageView = view.findViewById(R.id.img_blog);
        // A null or blank image URL shows the placeholder directly.
        if (blog.getBlogImage() != null && blog.getBlogImage().trim().length() > 0) {
            Picasso.with(activity).load(blog.getBlogImage()).placeholder(R.drawable.img_placeholder_square).into(imageView);
        } else {
            imageView.setImageResource(R.drawable.img_placeholder_square);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, BlogActivity.class).putExtra("url", blog.getBlogUrl()));
            }
        });
        // The view has to be added to the container here; the pager only displays what
        // instantiateItem attaches.
        container.addView(view);
        return view;
    }

    @Override
    public int getCount() {
        return blogs.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
