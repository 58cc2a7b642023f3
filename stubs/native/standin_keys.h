/*
 * Stand-in for the key lookup inside the native libraries libahgbase and libahgcabase, which are not in the
 * tree: reads a value from the setting file stubs/native/keys.properties (its path is given at build time as KEYS_FILE).
 */
#ifndef STANDIN_KEYS_H
#define STANDIN_KEYS_H

#include <stdio.h>
#include <string.h>

/* Copies the value of `name` into out (at most size - 1 characters); out is "" when the file or the key is missing. */
static void standin_key(const char *name, char *out, size_t size) {
    char line[256];
    size_t len = strlen(name);
    FILE *file = fopen(KEYS_FILE, "r");
    out[0] = '\0';
    if (file == NULL) {
        return;
    }
    while (fgets(line, sizeof line, file) != NULL) {
        if (strncmp(line, name, len) == 0 && line[len] == '=') {
            line[strcspn(line, "\r\n")] = '\0';
            snprintf(out, size, "%s", line + len + 1);
            break;
        }
    }
    fclose(file);
}

#endif
