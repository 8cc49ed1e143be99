/*
 * Looks up a Book by its title for pages that link to books.
 */
package com.garlatra.interfaces;

import com.garlatra.data.model.category.Book;

/**
 * Something whose pages link to books by title, such as a question with its dig-deeper list.
 */
public interface IBookLink {
    Book getBook(String title);
}
