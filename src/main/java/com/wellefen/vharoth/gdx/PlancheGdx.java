package com.wellefen.vharoth.gdx;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.utils.BufferUtils;
import com.wellefen.vharoth.render.Planche;

import java.nio.IntBuffer;

/**
 * Une planche libGDX : une région de texture, à l'endroit (elle se dessine droite dans un repère
 * y vers le haut ; {@link ToileGdx} la retourne pour son repère y vers le bas).
 *
 * <p>L'agrandissement n'est pas recopié : la région reste à la résolution de sa texture et
 * {@code facteur} multiplie la taille rendue, le filtre au plus proche gardant les pixels nets.
 * Seul le {@code proprietaire} libère la texture (ou le {@code tampon} d'une surface figée) ; les
 * découpes, les agrandissements et les planches que l'atelier garde en cache n'en sont que des vues.
 */
public record PlancheGdx(boolean proprietaire, int facteur, TextureRegion region,
                         Texture texture, FrameBuffer tampon, String genre) implements Planche {

    @Override
    public int largeur() {
        // The region stays at texture resolution; facteur only scales the reported size.
        return region.getRegionWidth() * facteur;
    }

    @Override
    public int hauteur() {
        return region.getRegionHeight() * facteur;
    }

    /** La même image, sans droit de la libérer. */
    PlancheGdx vue() {
        return new PlancheGdx(false, facteur, region, texture, tampon, genre);
    }

    @Override
    public void liberer() {
        // Views return here, so each "creee" counted in ComptesGl is matched by exactly one
        // "rendue".
        if (!proprietaire) return;
        if (tampon != null) {
            // Disposing the framebuffer also disposes its colour texture, so the texture is not
            // freed a second time.
            tampon.dispose();
        } else {
            texture.dispose();
        }
        ComptesGl.rendue(genre);
    }

    /**
     * Copie processeur de l'image, à la résolution de sa texture, ligne 0 en haut, sans mélange
     * (un pixel écrit remplace l'ancien) : la texture est attachée à un framebuffer de passage le
     * temps d'un {@code glReadPixels}, puis le framebuffer d'avant est rebranché.
     */
    Pixmap pixels() {
        Texture t = region.getTexture();
        int l = region.getRegionWidth();
        int h = region.getRegionHeight();
        // The minimum of U and U2 (and of V and V2) gives the lowest texel corner even when the
        // region is flipped and its bounds are swapped.
        int x = Math.round(Math.min(region.getU(), region.getU2()) * t.getWidth());
        int y = Math.round(Math.min(region.getV(), region.getV2()) * t.getHeight());
        IntBuffer lu = BufferUtils.newIntBuffer(16);
        Gdx.gl.glGetIntegerv(GL20.GL_FRAMEBUFFER_BINDING, lu);
        int avant = lu.get(0);
        int passage = Gdx.gl.glGenFramebuffer();
        Gdx.gl.glBindFramebuffer(GL20.GL_FRAMEBUFFER, passage);
        Gdx.gl.glFramebufferTexture2D(GL20.GL_FRAMEBUFFER, GL20.GL_COLOR_ATTACHMENT0,
                GL20.GL_TEXTURE_2D, t.getTextureObjectHandle(), 0);
        Pixmap p = new Pixmap(l, h, Pixmap.Format.RGBA8888);
        // Rows are read with no padding, so they match the pixmap's packed buffer.
        Gdx.gl.glPixelStorei(GL20.GL_PACK_ALIGNMENT, 1);
        Gdx.gl.glReadPixels(x, y, l, h, GL20.GL_RGBA, GL20.GL_UNSIGNED_BYTE, p.getPixels());
        // The previous framebuffer is rebound before the temporary one is deleted, so it is never
        // left bound to a deleted framebuffer.
        Gdx.gl.glBindFramebuffer(GL20.GL_FRAMEBUFFER, avant);
        Gdx.gl.glDeleteFramebuffer(passage);
        if (region.isFlipY()) {
            // Région retournée (celle d'un tampon) : la première ligne lue est celle du bas.
            Pixmap droite = new Pixmap(l, h, Pixmap.Format.RGBA8888);
            droite.setBlending(Pixmap.Blending.None);
            for (int j = 0; j < h; j++) {
                // Row j of the result takes source row h−1−j. With h 3: row 0 takes row 2, row 1
                // takes row 1, row 2 takes row 0.
                droite.drawPixmap(p, 0, h - 1 - j, l, 1, 0, j, l, 1);
            }
            p.dispose();
            p = droite;
        }
        // teinte and inverser write through drawPixel on this copy; with blending off, each write
        // replaces the pixel.
        p.setBlending(Pixmap.Blending.None);
        return p;
    }

    /** Combine les champs dans leur ordre de déclaration, à la manière du hashCode d'un record. */
    static int hachage(
            boolean proprietaire, int facteur, Object region, Object texture, Object tampon, Object genre) {
        int result = 0;
        result = 31 * result + Boolean.hashCode(proprietaire);
        result = 31 * result + facteur;
        result = 31 * result + java.util.Objects.hashCode(region);
        result = 31 * result + java.util.Objects.hashCode(texture);
        result = 31 * result + java.util.Objects.hashCode(tampon);
        result = 31 * result + java.util.Objects.hashCode(genre);
        return result;
    }

    /** Copie processeur de l'image à sa taille rendue (agrandissement compris), ligne 0 en haut. */
    public Pixmap copieProcesseur() {
        Pixmap p = pixels();
        // In both cases the caller owns the returned pixmap and must dispose it.
        if (facteur == 1) return p;
        Pixmap grande = new Pixmap(largeur(), hauteur(), Pixmap.Format.RGBA8888);
        grande.setBlending(Pixmap.Blending.None);
        grande.setFilter(Pixmap.Filter.NearestNeighbour);
        // Nearest-neighbour scaling: 16×16 at facteur 3 becomes 48×48, with each texel a 3×3
        // block.
        grande.drawPixmap(p, 0, 0, p.getWidth(), p.getHeight(), 0, 0, largeur(), hauteur());
        p.dispose();
        return grande;
    }
}
